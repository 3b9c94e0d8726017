/*
 * Robolectric tests of push handling. Each test broadcasts the Parse receive intent with a
 * com.parse.Data JSON extra, runs the main looper, and checks the posted notification. The first
 * test then fires the notification's content intent and reads which activity it starts and with
 * what target id. The second checks that a broadcast with no data posts nothing.
 */
package com.galvizo.surveyrewards;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.galvizo.surveyrewards.model.NotificationData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Parse pushes reach PushReceiverDelegate, which posts notifications that open their targets. */
public class PushTest extends AppTest {

    /**
     * Offer, photo and trend pushes, and one with no target, each post a notification whose tap
     * opens the offer, the photo, the trend or the main screen with the push's target id; a push
     * with a picture posts it once the picture has loaded.
     */
    @Test
    public void pushesPostNotificationsThatOpenTheirTargets() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        // Only the trend push carries a picture URL, so only it must show a picture in its
        // notification.
        String picture = UploadTest.image().toString();
        // Each row gives target_type, the activity its notification must open, and an optional
        // picture; an empty type must open the main screen.
        Object[][] pushes = {
                {"offer", DealDetailsActivity.class, null},
                {"userPhoto", SelfieDetailsActivity.class, null},
                {"trend", TrendActivity.class, picture},
                {"", POKKTLaunchActivity.class, null}};
        for (Object[] push : pushes) {
            // Cancelling first makes a size of one refer only to this push's notification.
            manager.cancelAll();
            String message = "New for you: " + push[0];
            JSONObject data = json("alert", message, "target_type", push[0], "target_id", "id-" + push[0]);
            if (push[2] != null) data.put("graphic_url", push[2]);
            app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                    .putExtra("com.parse.Data", data.toString()));
            // Idling runs the receiver, and the wait covers the picture loading before the
            // notification is posted.
            shadowOf(Looper.getMainLooper()).idle();
            waitUntil(() -> notifications.size() == 1);

            Notification notification = notifications.getAllNotifications().get(0);
            assertEquals(message, notification.extras.getString(Notification.EXTRA_TEXT));
            if (push[2] != null) assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
            // The activity started by sending the content intent is recorded on the application
            // shadow.
            notification.contentIntent.send();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(((Class<?>) push[1]).getName(), opened.getComponent().getClassName());
            // The target id reaches the opened activity inside a serialized NotificationData.
            assertEquals("id-" + push[0], ((NotificationData) opened.getSerializableExtra("notification_data")).getObjectId());
        }
    }

    @Test
    public void pushWithoutDataPostsNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The intent has no com.parse.Data extra, and the zero count is read right after idling
        // the looper.
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).size());
    }
}
