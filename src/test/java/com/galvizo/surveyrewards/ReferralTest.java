/*
 * Tests claiming a friend's share code, both from the main screen's menu dialog and from the claim
 * screen, against the backend that the AppTest helpers reach. Each test makes an inviter over
 * REST, whose lower-cased object id serves as the code, then logs in a claimant and drives the UI.
 * It waits for the resulting dialog or toast text and then reads the stored _User record to check
 * secureWallet, wallet and inviteSrcID. Other cases check refusals: an empty field, an account
 * whose ACL grants only public read, the claimant's own code and a code no user has.
 */
package com.galvizo.surveyrewards;

import android.app.Dialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import com.parse.ParseUser;
import com.rey.material.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Claiming a friend's share code (cloud referralSource) gives a Rs 5 bonus. */
public class ReferralTest extends AppTest {

    @Test
    public void mainMenuDialogClaimsCodeForBonus() throws Exception {
        // The inviter is created before login so that the claimant logged in next is the user the
        // screens act for.
        String code = inviter();
        ParseUser user = login(0);
        POKKTLaunchActivity main = WalletTest.mainScreen();
        WalletTest.startLanded(user); // before the backend credits the bonus
        // Selecting the menu item shows the claim dialog, which ShadowDialog.getLatestDialog then
        // returns.
        main.onOptionsItemSelected(menu(main).findItem(R.id.action_claim_share_reward));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = (EditText) dialog.findViewById(R.id.edtCode);
        // With an empty field the click only sets the field's error; the dialog stays open and
        // nothing is sent.
        dialog.findViewById(R.id.btnReferContainer).performClick();
        assertEquals("Please enter claim code", field.getError().toString());
        assertTrue(dialog.isShowing());

        field.setText(code);
        dialog.findViewById(R.id.btnReferContainer).performClick();
        // The claim completes asynchronously, so waitUntil polls the latest alert dialog's text
        // instead of asserting at once.
        waitUntil(() -> TransferJRITest.message().equals("You have received a bonus of Rs 5"));
        JSONObject saved = get("_User", user.getObjectId());
        // The bonus is stored twice: secureWallet as the number 5 and wallet as the string "5".
        assertEquals(5, saved.getInt("secureWallet"));
        assertEquals("5", saved.getString("wallet"));
        assertEquals(code, saved.getString("inviteSrcID"));
        // After a successful claim the menu no longer offers the item, so the dialog cannot be
        // opened for a second claim.
        assertNull(menu(main).findItem(R.id.action_claim_share_reward));
        TextView wallet = (TextView) main.findViewById(R.id.wallet_title);
        WalletTest.settle();
        // The title starts with the credited 5 followed by " + ".
        waitUntil(() -> wallet.getText().toString().startsWith("5 + "));
    }

    @Test
    public void bonusTheUserCannotSaveIsNotShownAsReceived() throws Exception {
        String code = inviter();
        ParseUser user = login(0);
        POKKTLaunchActivity main = WalletTest.mainScreen();
        WalletTest.startLanded(user);
        // The ACL grants everyone read and no one write, so saving the claimant fails; the test
        // expects that error text and no inviteSrcID.
        update("_User", user.getObjectId(), json("ACL", json("*", json("read", true)))); // a locked account
        main.onOptionsItemSelected(menu(main).findItem(R.id.action_claim_share_reward));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtCode)).setText(code);
        dialog.findViewById(R.id.btnReferContainer).performClick();
        waitUntil(() -> TransferJRITest.message().equals("Insufficient auth."));
        assertFalse(get("_User", user.getObjectId()).has("inviteSrcID"));
    }

    @Test
    public void claimScreenClaimsCodeForBonus() throws Exception {
        String code = inviter();
        ParseUser user = login(0);
        // The claim screen is built on its own, with no main screen behind it.
        ClaimRewardsActivity screen = Robolectric.buildActivity(ClaimRewardsActivity.class).setup().get();
        claim(screen, "");
        assertEquals("Please enter claim code", ((EditText) screen.findViewById(R.id.edtCode)).getError().toString());

        claim(screen, code);
        // On success the screen finishes and toasts at once, while the user record may change
        // later, hence the wait on inviteSrcID.
        waitUntil(screen::isFinishing);
        assertEquals("Claim requested successfully.", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> get("_User", user.getObjectId()).has("inviteSrcID"));
        assertEquals(code, get("_User", user.getObjectId()).getString("inviteSrcID"));
        assertEquals(5, get("_User", user.getObjectId()).getInt("secureWallet"));
    }

    @Test
    public void ownOrUnknownCodeIsRefused() throws Exception {
        ParseUser user = login(0);
        ClaimRewardsActivity screen = Robolectric.buildActivity(ClaimRewardsActivity.class).setup().get();
        // The claimant's own id, lower-cased, has the same form inviter() returns, so it is a
        // valid code that belongs to the caller.
        claim(screen, user.getObjectId().toLowerCase());
        waitUntil(() -> TransferJRITest.message().equals("OWN_REFERRAL_CODE"));
        claim(screen, "nosuchcode");
        waitUntil(() -> TransferJRITest.message().equals("INVALID_REFERRAL_CODE"));
        // Both refusals leave the screen open and the balance at 0.
        assertFalse(screen.isFinishing());
        JSONObject saved = get("_User", user.getObjectId());
        assertEquals(0, saved.getInt("secureWallet"));
        assertFalse(saved.has("inviteSrcID"));
    }

    /** The main screen's menu, held by its toolbar. */
    static Menu menu(POKKTLaunchActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    private static void claim(ClaimRewardsActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.edtCode)).setText(code);
        // The button is found by its label "Claim Reward", searched from the root view.
        findText(screen.findViewById(R.id.edtCode).getRootView(), "Claim Reward").performClick();
    }

    /** A friend's share code: a user's lower-cased object id. */
    private static String inviter() throws Exception {
        // System.nanoTime keeps the email unique across runs, so signing up never meets an
        // existing username.
        String email = "inviter" + System.nanoTime() + "@example.com";
        return rest("POST", "users", json("username", email, "password", PASSWORD, "email", email)).getString("objectId").toLowerCase();
    }
}
