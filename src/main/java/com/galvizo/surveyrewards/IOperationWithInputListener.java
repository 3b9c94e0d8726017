/*
 * Operation listener that can also supply metadata through getMetaData.
 */
package com.galvizo.surveyrewards;

public interface IOperationWithInputListener extends IOperationListener{
	
	public Object getMetaData();

}
