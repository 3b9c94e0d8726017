/*
 * Handles incoming Parse push messages. Each push is first announced in-app with a local
 * "notification_received" broadcast, then turned into a NotificationData and shown as a system
 * notification. A push without an image URL gets an inbox-style notification, stored in
 * _currentNotification and handed back by getNotification when the superclass's onPushReceive asks
 * for one. A push with an image URL skips the superclass and is posted directly once Glide
 * finishes loading. In both cases getNotificationHandler picks the activity opened on tap from the
 * push's target type.
 */
package com.galvizo.surveyrewards.delegates;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.parse.ParsePushBroadcastReceiver;
import com.galvizo.surveyrewards.DealDetailsActivity;
import com.galvizo.surveyrewards.POKKTLaunchActivity;
import com.galvizo.surveyrewards.R;
import com.galvizo.surveyrewards.SelfieDetailsActivity;
import com.galvizo.surveyrewards.TrendActivity;
import com.galvizo.surveyrewards.model.NotificationData;

public class PushReceiverDelegate extends ParsePushBroadcastReceiver {

	/**
	 * Intent extra under which Parse delivers the push payload; here it is read only for logging.
	 */
	public static final String PARSE_DATA_KEY = "com.parse.Data";
	public static final String TAG = PushReceiverDelegate.class.getSimpleName();

	/**
	 * Notification built for the latest image-less push; onPushReceive sets it before calling
	 * super, so getNotification returns it instead of the library default.
	 */
	private Notification _currentNotification;

	/**
	 * Called by the superclass during onPushReceive to get the notification it posts.
	 */
	@Override
	protected Notification getNotification(Context context, Intent intent) {
		// Until an image-less push has arrived this field is null, so the library builds its own
		// notification.
		if (_currentNotification == null) {
			return super.getNotification(context, intent);
		} else {
			return _currentNotification;
		}
	}

	@Override
	protected void onPushReceive(Context context, Intent intent) {

		Log.d(TAG, "On Push Received ::  " + intent.getStringExtra(PARSE_DATA_KEY));

		try {
			// Lets open screens react to the push; a failure here is only printed and does not
			// stop the notification from being shown.
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("notification_received"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		NotificationData t_Notification = NotificationData.getNotificationDataObjFromIntent(intent);

		// Image pushes take the asynchronous path and never reach super.onPushReceive, so
		// getNotification is not consulted for them.
		if (t_Notification.getImageURL() != null) {
			buildImageNotficationandDisplay(context, t_Notification);
		} else {
			// Must be assigned before super.onPushReceive, because that call fetches the
			// notification to post through getNotification.
			_currentNotification = buildNotfication(context, t_Notification);
			super.onPushReceive(context, intent);
		}
	}

	private Notification buildNotfication(Context context, NotificationData notification) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentTitle(context.getString(R.string.app_name));
		builder.setContentText(notification.getMessage());
		builder.setSmallIcon(R.drawable.notification_icon1);
		builder.setAutoCancel(true);
		builder.setGroup(notification.getNotificationGroup());

		// Inbox style shows the message as an expanded line beneath the app-name title.
		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		inboxStyle.setBigContentTitle(context.getString(R.string.app_name));
		inboxStyle.addLine(notification.getMessage());

		builder.setStyle(inboxStyle);

		Intent launchIntent = new Intent(context, getNotificationHandler(notification));
		// CLEAR_TOP with SINGLE_TOP reuses an open instance of the target activity instead of
		// stacking a new copy on top of it.
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The whole NotificationData goes into the extras, so the opened activity reads it back
		// under "notification_data".
		launchIntent.putExtra("notification_data", notification);

		// Each notification gets its own request code, so its PendingIntent keeps its own data.
		builder.setContentIntent(PendingIntent.getActivity(context, (int) System.currentTimeMillis(), launchIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		builder.setSound(Uri.parse("android.resource://com.galvizo.surveyrewards/" + R.raw.notification2));

		return builder.build();
	}

	/**
	 * Posts a big-picture notification once the image at getImageURL has loaded (without it if it fails).
	 */
	private void buildImageNotficationandDisplay(final Context context, final NotificationData notification) {
		// The manager and builder are final because the Glide callbacks below use them after this
		// method has returned.
		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentTitle(context.getString(R.string.app_name));
		builder.setContentText(notification.getMessage());
		builder.setSmallIcon(R.drawable.notification_icon1);
		builder.setAutoCancel(true);
		builder.setGroup(notification.getNotificationGroup());

		// Kept final and shared with the listener, which adds the bitmap to this same style object
		// before building.
		final NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();

		bigPictureStyle.setBigContentTitle(context.getString(R.string.app_name));
		bigPictureStyle.setSummaryText(notification.getMessage());

		builder.setStyle(bigPictureStyle);

		Intent launchIntent = new Intent(context, getNotificationHandler(notification));
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		launchIntent.putExtra("notification_data", notification);
		builder.setContentIntent(PendingIntent.getActivity(context, (int) System.currentTimeMillis(), launchIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		builder.setSound(Uri.parse("android.resource://com.galvizo.surveyrewards/" + R.raw.notification2));

		// The notification is posted once the image has been loaded
		Glide.with(context.getApplicationContext()).load(notification.getImageURL()).asBitmap().listener(new RequestListener<String, Bitmap>() {
			@Override
			public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
				// An image that fails to load still gets its notification, without the picture.
				notificationManager.notify(NotificationData.getNotificationID(), builder.build());
				// Returning false lets Glide continue its normal handling of the failure after the
				// notification is posted.
				return false;
			}

			@Override
			public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
				Log.d(TAG, "On Resource Ready ::  " + resource);
				// The bitmap must be set before build(), since the notification built at that
				// point carries the style as it then stands.
				bigPictureStyle.bigPicture(resource);
				notificationManager.notify(NotificationData.getNotificationID(), builder.build());
				return false;
			}
		}).preload();
	}

	/**
	 * Target type mapping: offer opens DealDetailsActivity, photo opens SelfieDetailsActivity,
	 * trend opens TrendActivity, and any other value opens POKKTLaunchActivity.
	 */
	private Class getNotificationHandler(NotificationData notification) {
		if (notification.getTargetType() == NotificationData.TARGET_TYPE_OFFER) {
			return DealDetailsActivity.class;
		} else if (notification.getTargetType() == NotificationData.TARGET_TYPE_PHOTO) {
			return SelfieDetailsActivity.class;
		} else if (notification.getTargetType() == NotificationData.TARGET_TYPE_TREND) {
			return TrendActivity.class;
		} else {
			return POKKTLaunchActivity.class;
		}
	}
}
