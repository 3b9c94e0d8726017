/*
 * Event callback keyed by integer ID; only wallet-updated (0) is defined.
 */
package com.galvizo.surveyrewards;

public interface IEventListener {

	public static final int EVENT_WALLET_UPDATED = 0;
	
	public void onEventFired(int p_EventID);
	
}
