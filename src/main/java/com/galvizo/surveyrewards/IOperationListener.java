package com.galvizo.surveyrewards;

/**
 * Callback pair for an asynchronous operation: begin, then completion with a success flag and
 * output.
 */
public interface IOperationListener {

    public void onOperationCompleted(boolean p_Successful, Object p_OutputData);

    public void onBeginOperation();

}
