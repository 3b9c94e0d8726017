package com.galvizo.surveyrewards;

/**
 * Callback pair for an asynchronous operation: begin, then completion with an error flag (true
 * when the operation failed) and output.
 */
public interface IOperationListener {

    public void onOperationCompleted(boolean p_HadError, Object p_OutputData);

    public void onBeginOperation();

}
