package com.galvizo.surveyrewards;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.parse.ParseConfig;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's wallet panel shows secureWallet + likeQuota and refreshes them. */
public class WalletTest extends AppTest {

    @Test
    public void walletPanelRefreshesOnButtonAndNotification() throws Exception {
        ParseUser user = login(12);
        POKKTLaunchActivity main = mainScreen();
        final TextView wallet = (TextView) main.findViewById(R.id.wallet_title);
        // The text starts with secureWallet, then " + ", then likeQuota.
        assertTrue(wallet.getText().toString().startsWith("12 + "));
        // Lets the start-up calls finish first, so their late answers cannot replace the values
        // updated below.
        startLanded(user);

        update("_User", user.getObjectId(), json("secureWallet", 40, "likeQuota", 7));
        // The Refresh button must fetch the user again and redraw 40 + 7.
        findText(main.findViewById(R.id.sliding_layout), "Refresh").performClick();
        waitUntil(() -> wallet.getText().toString().startsWith("40 + 7"));

        update("_User", user.getObjectId(), json("secureWallet", 55, "likeQuota", 8));
        // The same redraw must also follow this local broadcast, without a button tap.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("notification_received"));
        waitUntil(() -> wallet.getText().toString().startsWith("55 + 8"));
    }

    /** The main screen as SplashActivity opens it: after the Parse Config (its tabs) is fetched. */
    static POKKTLaunchActivity mainScreen() throws Exception {
        // Fetches the Parse Config first, since the screen builds its tabs from it.
        ParseConfig.get();
        return launch(POKKTLaunchActivity.class, new Intent(RuntimeEnvironment.getApplication(), POKKTLaunchActivity.class));
    }

    /** Waits until the main screen's start-up calls have landed: its like bonus saved, then its own wallet fetch. */
    static void startLanded(ParseUser user) throws Exception {
        // install_bonus on the user marks the like bonus as saved.
        waitUntil(() -> get("_User", user.getObjectId()).optBoolean("install_bonus"));
        settle();
    }

    /** Idles a second of real time, so any backend call the screen made lands. */
    static void settle() throws Exception {
        // 50 rounds of 20 ms come to one second; the main looper runs posted work while the sleeps
        // give background calls real time.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

}
