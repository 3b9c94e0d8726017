/*
 * Schedules one wake-up alarm that reopens the app at SplashActivity once the delay has passed.
 * The constructor only stores the context, the delay and the request code; nothing is scheduled
 * until start() is called.
 */
package com.galvizo.surveyrewards;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * A one-off alarm that brings the user back to the app after a delay.
 */
public class RetentionAlarm {

	private final Context _context;
	private final int _delayMillis;
	private final int _requestCode;

	public RetentionAlarm(Context context, int delayMillis, int requestCode) {
		_context = context;
		_delayMillis = delayMillis;
		_requestCode = requestCode;
	}

	public void start() {
		Intent intent = new Intent(_context, SplashActivity.class);
		// The alarm starts the activity from outside any task, which Android allows only with this
		// flag.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// If start() runs again with the same request code, the pending intent is the same one, so
		// the alarm manager replaces the earlier alarm instead of adding a second.
		PendingIntent pendingIntent = PendingIntent.getActivity(_context, _requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
		// Counts from wall-clock time and wakes the device; because the delay is an int, it can be
		// at most about 24.8 days.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + _delayMillis, pendingIntent);
	}
}
