/*
 * Reacts to a broadcast whose data URI's scheme-specific part equals the application's current
 * offer package: it then reports the current transaction's user action as completed and opens
 * AlertDialogActivity.
 */
package com.galvizo.surveyrewards.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galvizo.surveyrewards.AlertDialogActivity;
import com.galvizo.surveyrewards.BatwaApplication;

public class AppListener extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.v("AppsListener", "Intent Type ::: " + intent.getData());
		Log.v("AppsListener", "Intent Type ::: " + intent.getData().getSchemeSpecificPart());
		
		Log.v("AppsListener", "Current Offer ::: " + BatwaApplication.getApplication().getCurrentOfferPackage());
		
		if (BatwaApplication.getApplication().getCurrentOfferPackage().equals(intent.getData().getSchemeSpecificPart()))
		{
			BatwaApplication.getApplication().userActionCompleted(BatwaApplication.getApplication().getCurrentTransactionID());
			Intent dialogIntent = new Intent(context, AlertDialogActivity.class);
			// A receiver's context is not an activity, so the new-task flag is needed for
			// startActivity to launch the dialog from here.
			dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(dialogIntent);
		}
	}
}
