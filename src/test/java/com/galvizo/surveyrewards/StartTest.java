/*
 * Tests the launcher's first start: it signs up the device account and then opens the main screen.
 * acceptConsent fixes ANDROID_ID, grants GET_ACCOUNTS, starts SplashActivity with the package's
 * launch intent and accepts the consent dialog once it shows. The first test then expects the main
 * screen intent, a current user named after the device account and seeded offers on the main
 * screen. The second test plants an account with that email and another password beforehand, and
 * expects an error dialog, no started activity and no current user.
 */
package com.galvizo.surveyrewards;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The launcher signs the device account up and opens the main screen (README's start). */
public class StartTest extends AppTest {

    /** Starts the launcher and accepts the sign-in consent. */
    private static Activity acceptConsent() throws Exception {
        // A fixed ANDROID_ID gives every run the same device identity.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // GET_ACCOUNTS must be granted for the launcher to read the account that addDeviceAccount
        // put on the device.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The consent dialog appears asynchronously; its positive button is the consent.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        return splash;
    }

    @Test
    public void launcherSignsUpThenShowsMainScreen() throws Exception {
        seedOffers(3);
        String email = addDeviceAccount();
        final Activity splash = acceptConsent();
        // The main screen is started only after sign-up ends, which happens off the test thread,
        // so the test polls for the started intent.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(POKKTLaunchActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(email, ParseUser.getCurrentUser().getUsername());
        try {
            // The account must not open with the shared test password; fail is reached only if
            // this login succeeds.
            ParseUser.logIn(email, PASSWORD);
            fail("the account opens with the fixed password");
        } catch (ParseException expected) {
        }

        // Robolectric only records started intents, so the recorded one is launched explicitly.
        final Activity screen = launch(POKKTLaunchActivity.class, main);
        final RecyclerView offers = (RecyclerView) screen.findViewById(R.id.rvFeed);
        // At least 3, because the three seeded offers may share the list with others already
        // stored.
        waitUntil(() -> offers.getAdapter() != null && offers.getAdapter().getItemCount() >= 3);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        // A new account starts with 0 before the " + 30" part of the title.
        assertTrue(((TextView) screen.findViewById(R.id.wallet_title)).getText().toString().startsWith("0 + 30"));
        // Boolean.getBoolean reads the system property start.print; the summary is printed only
        // when it is set to true and asserts nothing.
        if (Boolean.getBoolean("start.print")) {
            StringBuilder out = new StringBuilder("Main screen of " + email + "\nTabs:");
            for (int i = 0; i < pager.getAdapter().getCount(); i++) out.append(" [").append(pager.getAdapter().getPageTitle(i)).append(']');
            out.append("\nWallet: ").append(((TextView) screen.findViewById(R.id.wallet_title)).getText());
            out.append("\nOffers shown: ").append(offers.getAdapter().getItemCount());
            System.out.println(out);
        }
    }

    @Test
    public void accountOfAnotherInstallIsNotOpenedAndTheErrorShows() throws Exception {
        String email = addDeviceAccount();
        // An existing user with the same email and a different password stands for an account made
        // by another install.
        rest("POST", "users", json("username", email, "password", "another-install", "email", email));
        final Activity splash = acceptConsent();
        // The refusal shows as an alert dialog titled Error, and the launcher neither moves on nor
        // keeps a session.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Error", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNull(ParseUser.getCurrentUser());
    }
}
