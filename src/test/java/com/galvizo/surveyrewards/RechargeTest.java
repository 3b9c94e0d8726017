/*
 * Robolectric tests of RechargeActivity. fill types a number and an amount, picks an operator
 * index and presses the request button. A valid entry must store a RechargeRequest and debit the
 * wallet. Invalid entries must be refused on screen before any request is made. A refusal from the
 * backend must be shown, and a wallet under the minimum must send the user back to the main
 * screen.
 */
package com.galvizo.surveyrewards;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mobile recharge from the main screen's recharge button (cloud mobile_recharge). */
public class RechargeTest extends AppTest {

    @Test
    public void rechargeButtonSendsNumberOperatorAndAmount() throws Exception {
        // The login argument seeds the wallet, so 50 minus the 20 recharged must leave a
        // secureWallet of 30.
        ParseUser user = login(50);
        POKKTLaunchActivity main = WalletTest.mainScreen();
        main.findViewById(R.id.btnRecharge).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        RechargeActivity screen = Robolectric.buildActivity(RechargeActivity.class, started).setup().get();

        fill(screen, "9876543210", "20", 1);
        // The request is matched by a user pointer and type mobile, and awaited because it is
        // stored asynchronously.
        String where = "{\"user\":" + TransferJRITest.pointer(user) + ",\"type\":\"mobile\"}";
        waitUntil(() -> find("RechargeRequest", where).length() == 1);
        JSONObject request = find("RechargeRequest", where).getJSONObject(0);
        assertEquals("9876543210", request.getString("mobileNumber"));
        assertEquals("AT", request.getString("mobileOperator"));
        assertEquals(20, request.getInt("amount"));
        assertEquals(30, get("_User", user.getObjectId()).getInt("secureWallet"));
    }

    @Test
    public void invalidInputIsRefusedBeforeTheBackend() throws Exception {
        // A wallet of 15 clears the minimum of 10 needed to open the screen but is too little for
        // the 20 recharge below.
        ParseUser user = login(15);
        RechargeActivity screen = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        EditText number = (EditText) screen.findViewById(R.id.mobileNumber);
        EditText amount = (EditText) screen.findViewById(R.id.rechargeAmount);

        fill(screen, "98765", "20", 1);
        assertEquals("Mobile Number should be 10 digits", number.getError().toString());
        fill(screen, "9876543210", "", 1);
        assertEquals("Please enter a recharge amount between 10 and 100", amount.getError().toString());
        fill(screen, "9876543210", "5", 1);
        assertEquals("Recharge Value should be higher than Rs 10", amount.getError().toString());
        fill(screen, "9876543210", "150", 1);
        assertEquals("Recharge Value should be lesser than Rs 100", amount.getError().toString());
        // An 11-digit value, beyond int range, must get the same message as an empty field.
        fill(screen, "9876543210", "99999999999", 1);
        assertEquals("Please enter a recharge amount between 10 and 100", amount.getError().toString());
        fill(screen, "9876543210", "20", 1);
        assertEquals("Your current wallet value is Rs 15. Please try again with a value lesser than your wallet value.", TransferJRITest.message());
        // An amount of 10 is within both the range and the wallet of 15, so only the unselected
        // operator at index 0 is refused.
        fill(screen, "9876543210", "10", 0);
        assertEquals("Please select your Mobile Operator.", TransferJRITest.message());

        // Pending work is settled before checking that no request row exists for the user.
        WalletTest.settle();
        JSONArray requests = find("RechargeRequest", "{\"user\":" + TransferJRITest.pointer(user) + "}");
        assertEquals(0, requests.length());
    }

    @Test
    public void rechargeRefusedByTheBackendIsShown() throws Exception {
        ParseUser user = login(50);
        RechargeActivity screen = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        update("_User", user.getObjectId(), json("secureWallet", 15)); // spent elsewhere meanwhile
        // The screen checks the wallet of 50 it loaded and sends the request, and the backend
        // refuses it against the lowered balance.
        fill(screen, "9876543210", "20", 1);
        waitUntil(() -> TransferJRITest.message().equals("INSUFFICIENT_BALANCE"));
    }

    @Test
    public void lowWalletSendsTheUserToEarnMore() throws Exception {
        // With 5 in the wallet the dialog appears as soon as the screen opens, with no input made.
        login(5);
        RechargeActivity screen = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        assertEquals("You need a minimum of Rs 10 in your wallet to recharge.", TransferJRITest.message());
        TransferJRITest.click(android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals(POKKTLaunchActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /**
     * Index 0 of the operator spinner is the unselected entry.
     */
    private static void fill(RechargeActivity screen, String number, String amount, int operator) {
        ((EditText) screen.findViewById(R.id.mobileNumber)).setText(number);
        ((EditText) screen.findViewById(R.id.rechargeAmount)).setText(amount);
        ((Spinner) screen.findViewById(R.id.mobileOperatorSpinner)).setSelection(operator);
        screen.findViewById(R.id.rechargeRequestBtn).performClick();
    }
}
