/*
 * Checks the main screen's options menu and its back handling. The rate, support and privacy items
 * are dispatched straight to onOptionsItemSelected and each started intent is read back from the
 * shadow activity. Back is pressed twice, and the exit warning is caught through a hierarchy
 * listener as its view is added.
 */
package com.galvizo.surveyrewards;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main menu's rate, support and privacy items; back twice leaves the main screen. */
public class MainMenuTest extends AppTest {

    @Test
    public void menuItemsOpenStoreMailAndPrivacyAndBackTwiceExits() throws Exception {
        login(0);
        POKKTLaunchActivity main = WalletTest.mainScreen();
        // Items are sent through onOptionsItemSelected directly, not tapped, so only the handler's
        // intents are checked.
        Menu menu = ReferralTest.menu(main);
        main.onOptionsItemSelected(menu.findItem(R.id.action_rate));
        // The store link is built from the app's own package name.
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        main.onOptionsItemSelected(menu.findItem(R.id.action_support));
        // Support wraps a SENDTO mailto intent whose address comes from the support_email string
        // resource.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(main.getString(R.string.support_email), mail.getData().getSchemeSpecificPart());
        main.onOptionsItemSelected(menu.findItem(R.id.action_privacy));
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://www.app-vendor.example/privacy.html", privacy.getDataString());

        // Back first closes a lasting welcome message, so the presses come before any can show up;
        // the exit warning is then caught as it is added (a welcome message coming later replaces it).
        final List<String> messages = new ArrayList<>();
        ((ViewGroup) main.findViewById(R.id.coordinatorLayout)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                // Every added child is read as a snackbar; a child without snackbar_text would
                // throw NullPointerException here.
                messages.add(((TextView) child.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
            }

            public void onChildViewRemoved(View parent, View child) {
            }
        });
        main.onBackPressed();
        // The first press only warns; the second, right after, finishes the screen.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // The warning is checked in the recorded history, not on screen, because a later message
        // can replace it.
        waitUntil(() -> messages.contains("Please click BACK again to exit"));
    }
}
