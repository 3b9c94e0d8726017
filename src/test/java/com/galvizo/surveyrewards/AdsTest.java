/*
 * Checks that the main screen's interstitial ad is reported loaded and shown only when the ad
 * server answered. First, a normal load fires its callback, and showing the ad starts the ad
 * library's activity with an id based on the screen. Then the HTTPS proxy is pointed at a closed
 * port: the load callback never fires, the library reports no ad, and showing starts nothing.
 */
package com.galvizo.surveyrewards;

import android.content.Intent;

import com.alrevio.Alrevio;
import com.alrevio.AlrevioActivity;

import org.junit.Test;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Interstitial ads through com.alrevio from the ad-server stand-in. */
public class AdsTest extends AppTest {

    @Test
    public void mainScreenLoadsAnInterstitialAndShowsItOnlyWhenTheServerAnswered() throws Exception {
        login(0);
        seedOffers(1);
        final POKKTLaunchActivity screen = OffersTest.openMainScreen();
        OffersTest.offersList(screen);
        // The ad becomes available without any load call from the test, once the main screen and
        // its offers are open.
        waitUntil(Alrevio::isInterstitialAvailable);

        // A one-element array lets the callback lambda set a flag, since a captured local variable
        // cannot be reassigned.
        final boolean[] loaded = new boolean[1];
        BatwaApplication.getApplication().loadInterstitial(screen, () -> loaded[0] = true);
        waitUntil(() -> loaded[0]);
        BatwaApplication.getApplication().showInterstitial(screen);
        Intent ad = shadowOf(screen).getNextStartedActivity();
        assertEquals(AlrevioActivity.class.getName(), ad.getComponent().getClassName());
        assertTrue(ad.getBooleanExtra("interstitial", false));
        // The ad id starts with the simple class name of the screen that showed it.
        assertTrue(ad.getStringExtra("adId").startsWith("POKKTLaunchActivity-"));

        // The ad server not answering: no ad, nothing shown.
        String proxyPort = System.getProperty("https.proxyPort");
        int deadPort;
        // Binding to port 0 gets a free port; once the socket closes, connections to that port are
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        System.setProperty("https.proxyPort", "" + deadPort);
        try {
            loaded[0] = false;
            BatwaApplication.getApplication().loadInterstitial(screen, () -> loaded[0] = true);
            // The failed load makes the earlier ad unavailable, which is the signal that the
            // attempt has ended.
            waitUntil(() -> !Alrevio.isInterstitialAvailable());
        } finally {
            // The proxy port is restored in finally, so later requests reach the server even if
            // the wait times out.
            System.setProperty("https.proxyPort", proxyPort);
        }
        assertFalse(loaded[0]);
        BatwaApplication.getApplication().showInterstitial(screen);
        // With no ad loaded, showing the interstitial starts no activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
