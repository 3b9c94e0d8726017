/*
 * Tests moving money from the app wallet to the JRI wallet through TransferJRIActivity. transfer
 * fills the amount field and presses the transfer button; message reads the latest alert dialog's
 * text, and click presses one of its buttons and runs pending main-looper work. After each flow
 * the tests check the backend: secureWallet on the _User record and RechargeRequest rows, found
 * with a pointer built by pointer. They cover a first and a repeat transfer, the help page and the
 * JRI app or site choice, a balance below the minimum and an overdraft.
 */
package com.galvizo.surveyrewards;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.parse.ParseUser;
import com.rey.material.widget.EditText;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Transfers from the app wallet to the JRI wallet (cloud mobile_recharge {topupAmnt}). */
public class TransferJRITest extends AppTest {

    @Test
    public void firstThenRepeatTransferDebitsTheWallet() throws Exception {
        // The user starts with 50; after the transfers of 20 and 10, 50 - 20 - 10 = 20 remains, as
        // asserted below.
        ParseUser user = login(50);
        TransferJRIActivity screen = transferScreen();
        String email = user.getUsername();

        transfer(screen, "20");
        // The first and repeat transfers word their messages differently ("first time" and "FIRST
        // EMAIL"), so waiting on each text tells the second dialog from the first.
        waitUntil(() -> message().contains("first time"));
        assertTrue(message().startsWith("Rs 20 was successfully transferred") && message().contains(email));
        transfer(screen, "10");
        waitUntil(() -> message().contains("FIRST EMAIL"));
        assertTrue(message().startsWith("Rs 10 was successfully transferred"));
        // The oversized amount is refused on the device with the empty-amount error, so no request
        // is made; the balance stays 20 and the request count 2.
        transfer(screen, "99999999999");
        assertEquals("Please enter a recharge amount", ((EditText) screen.findViewById(R.id.edtAmount)).getError().toString());

        assertEquals(20, get("_User", user.getObjectId()).getInt("secureWallet"));
        // Only requests of type "jri" made by this user are counted.
        JSONArray requests = find("RechargeRequest", "{\"user\":" + pointer(user) + ",\"type\":\"jri\"}");
        assertEquals(2, requests.length());
    }

    @Test
    public void howToPageAndJriAppOrSite() throws Exception {
        login(50);
        TransferJRIActivity screen = transferScreen();
        screen.findViewById(R.id.btnHelp).performClick();
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Instructions", shadowOf(help).getTitle().toString());
        assertEquals("file:///android_asset/recharge_instructions.html", shadowOf((WebView) shadowOf(help).getView()).getLastLoadedUrl());

        screen.findViewById(R.id.btnJri).performClick();
        // The negative button leads to the app's store page and the positive one to the website.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("market://details?id=com.justrechargeitapp.homescreen", shadowOf(screen).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.btnJri).performClick();
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("http://m.justrechargeit.com/login.aspx", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void lowWalletAsksToEarnAndOverdraftIsRefused() throws Exception {
        ParseUser user = login(8);
        TransferJRIActivity screen = transferScreen();
        transfer(screen, "5");
        // With 8 below the minimum of 10, the refusal comes at once without a backend call, so no
        // wait is needed.
        assertEquals("You need a minimum of Rs 10 in your wallet to recharge.", message());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(POKKTLaunchActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The balance is raised on the backend and fetched, so the local user also sees 15 when
        // the fresh screen checks it.
        update("_User", user.getObjectId(), json("secureWallet", 15));
        user.fetch();
        transfer(transferScreen(), "20");
        // 20 passes the local minimum, but the backend refuses it against the balance of 15,
        // leaving the balance as it was and storing no request of any type.
        waitUntil(() -> message().equals("INSUFFICIENT_BALANCE"));
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(15, get("_User", user.getObjectId()).getInt("secureWallet"));
        assertEquals(0, find("RechargeRequest", "{\"user\":" + pointer(user) + "}").length());
    }

    private static TransferJRIActivity transferScreen() {
        return Robolectric.buildActivity(TransferJRIActivity.class, new Intent(RuntimeEnvironment.getApplication(), TransferJRIActivity.class)).setup().get();
    }

    private static void transfer(TransferJRIActivity screen, String amount) {
        ((EditText) screen.findViewById(R.id.edtAmount)).setText(amount);
        screen.findViewById(R.id.btnTransfer).performClick();
    }

    /** The latest dialog's message ("" for none). */
    static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returning "" when there is no dialog or no message lets the waitUntil checks call equals
        // or contains without a null check.
        return dialog == null || shadowOf(dialog).getMessage() == null ? "" : shadowOf(dialog).getMessage().toString();
    }

    static void click(int button) throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling the main looper runs the work the click posted, such as starting an activity,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String pointer(ParseUser user) throws Exception {
        // This is the pointer form the REST where clauses use to match the user column.
        return json("__type", "Pointer", "className", "_User", "objectId", user.getObjectId()).toString();
    }
}
