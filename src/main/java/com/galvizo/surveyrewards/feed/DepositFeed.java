/*
 * Asks the Parse cloud function "createDeposit" to create a deposit from a value, a term and an
 * interest, and reports the result to the caller's listener.
 */
package com.galvizo.surveyrewards.feed;

import android.util.Log;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.galvizo.surveyrewards.BatwaApplication;
import com.galvizo.surveyrewards.IOperationListener;
import com.galvizo.surveyrewards.RetentionAlarm;

import java.util.HashMap;

public class DepositFeed {

	public void createDeposit(final int depositValue, final int term,
			final int interest, final IOperationListener t_OperationListener) {
		HashMap<String, Object> l_Params = new HashMap<String, Object>();

		l_Params.put("depositValue", depositValue);
		l_Params.put("term", term);
		l_Params.put("interest", interest);

		// The three ints go in as named parameters, and the call runs in the background, so
		// createDeposit returns before any result exists.
		ParseCloud.callFunctionInBackground("createDeposit", l_Params,
				new FunctionCallback<ParseObject>() {
					// On an error the listener is told so, and p_Object is then null.
					public void done(ParseObject p_Object, ParseException e) {
						Log.v("BatwaApplication", "Result :: ");
						// The first argument is the error flag, which is true exactly when Parse
						// passed back an exception.
						t_OperationListener.onOperationCompleted(e != null,
								p_Object);
					}
				});

	}

	private void persistDeposit(int depositValue, int term, int interest) {
	}

	private void startVestingofDeposit(String objectID, int depositValue,
			int term, int interest) {
		// set a alarm.
		RetentionAlarm l_Alarm = new RetentionAlarm(
				BatwaApplication.getApplication(), 5000, 33);
		// The alarm gets the application from BatwaApplication and starts at once, and nothing in
		// this class cancels it.
		l_Alarm.start();

	}

	private void startVestingofDeposits() {
	}

}
