package com.galvizo.surveyrewards;

import java.util.HashMap;

/**
 * One shared map from integer keys to operation listeners, created on the first getInstance call;
 * the private constructor stops other instances from being made.
 */
public class PendingOperationsStore extends HashMap<Integer, IOperationListener> {
	
	private static PendingOperationsStore INSTANCE = null;
	
	private PendingOperationsStore(){		
	}
	
	public static PendingOperationsStore getInstance(){
		if (INSTANCE == null)
			INSTANCE = new PendingOperationsStore();
		return INSTANCE;
	}
}
