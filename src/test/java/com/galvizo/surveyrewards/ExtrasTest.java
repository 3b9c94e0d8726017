/*
 * Exercises smaller features against the backend through the AppTest helpers: a gift card claim on
 * the main screen, deposits and blog posts through their feeds, the blog details screen, and two
 * fixed error screens. Each test logs in, drives the app, then reads the backend rows back with
 * find and get to check what the app stored. endSession and told are shared with other test
 * classes, which use them to make a backend call fail and to keep a listener's answer.
 */
package com.galvizo.surveyrewards;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvizo.surveyrewards.feed.DepositFeed;
import com.galvizo.surveyrewards.feed.OfferFeed;
import com.galvizo.surveyrewards.model.Post;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Gift card, deposit, blog post, no-camera / no-SD-card screens and the tutorial tip. */
public class ExtrasTest extends AppTest {

    @Test
    public void giftCardDebitsItsDenominationAndUploadTipShows() throws Exception {
        ParseUser user = login(100);
        POKKTLaunchActivity main = WalletTest.mainScreen();
        main.claimGift("AMZ", 50);
        // The debit reaches the title only after a backend round trip, so the text is polled until
        // it starts with "50 + " rather than read at once.
        waitUntil(() -> ((TextView) main.findViewById(R.id.wallet_title)).getText().toString().startsWith("50 + "));
        assertEquals("Service has been requested. You will get it in next 24 Hours.", ShadowToast.getTextOfLatestToast());
        // The request row is matched by a pointer to this user, and the first match is taken as
        // the one this claim made.
        JSONObject request = find("GiftCardRequest", "{\"user\":" + TransferJRITest.pointer(user) + "}").getJSONObject(0);
        assertEquals("AMZ", request.getString("merchantID"));
        assertEquals(50, request.getInt("denomination"));
        // The stored wallet must drop by exactly the denomination: the 100 given to login, less
        // the 50 claimed, leaves 50.
        assertEquals(50, get("_User", user.getObjectId()).getInt("secureWallet"));

        // The selfie tab shows its tip over the upload button once its feed has answered.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // The application's latest popup window is taken as the tip, so any popup shown after it
        // would be read instead.
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        assertEquals("Upload Selfies\nTap here to start uploading your photos", ((TextView) tip.getContentView()).getText().toString());
    }

    @Test
    public void depositIsCreatedForTheUser() throws Exception {
        ParseUser user = login(0);
        // The reference carries the listener's answer to the waitUntil loop and stays null until
        // onOperationCompleted sets it.
        AtomicReference<Object> result = new AtomicReference<>();
        new DepositFeed().createDeposit(500, 12, 8, new IOperationListener() {
            public void onBeginOperation() {
            }

            // hadError is ignored here; a completion with null data would leave the reference null
            // and the wait below would not end.
            public void onOperationCompleted(boolean hadError, Object deposit) {
                result.set(deposit);
            }
        });
        waitUntil(() -> result.get() != null);
        JSONArray deposits = find("Deposit", "{\"user\":" + TransferJRITest.pointer(user) + "}");
        // The id handed to the listener must equal the saved row's objectId, so the callback
        // receives the created object itself.
        assertEquals(((ParseObject) result.get()).getObjectId(), deposits.getJSONObject(0).getString("objectId"));
        assertEquals(500, deposits.getJSONObject(0).getInt("value"));
        assertEquals(12, deposits.getJSONObject(0).getInt("term"));
        assertEquals(8, deposits.getJSONObject(0).getInt("interest"));
    }

    @Test
    public void depositAndBlogPostsReportAnEndedSession() throws Exception {
        login(0);
        // The backend session is deleted while the client keeps its token, so both calls below run
        // with a token the server no longer accepts.
        endSession();
        AtomicReference<Object[]> deposit = new AtomicReference<>(), posts = new AtomicReference<>();
        new DepositFeed().createDeposit(500, 12, 8, told(deposit));
        OfferFeed.getInstance().getBlogs(told(posts));
        waitUntil(() -> deposit.get() != null && posts.get() != null);
        // Index 0 of each answer is hadError, so true means each feed reported the failure to its
        // listener.
        assertEquals(true, deposit.get()[0]);
        assertEquals(true, posts.get()[0]);
    }

    /** Ends the signed-in user's session on the backend, as signing out everywhere would. */
    static void endSession() throws Exception {
        // A signed-in user is required: getCurrentUser is dereferenced with no null check.
        String token = ParseUser.getCurrentUser().getSessionToken();
        JSONArray session = find("_Session", "{\"sessionToken\":\"" + token + "\"}");
        // Only the first session row matching the token is deleted, by its objectId through the
        // REST helper.
        rest("DELETE", "classes/_Session/" + session.getJSONObject(0).getString("objectId"), null);
    }

    /** A listener keeping what it is told: {hadError, data}. */
    static IOperationListener told(AtomicReference<Object[]> answer) {
        return new IOperationListener() {
            public void onBeginOperation() {
            }

            public void onOperationCompleted(boolean hadError, Object data) {
                // Each completion stores a new pair, so a second completion would replace the
                // first.
                answer.set(new Object[]{hadError, data});
            }
        };
    }

    @Test
    public void blogPostScreenShowsTheFeedsPost() throws Exception {
        login(0);
        // nanoTime makes the title unique, so posts left on the backend by earlier runs cannot
        // match it.
        String title = "Post " + System.nanoTime();
        create("Post", json("title", title, "thumbnail", "http://127.0.0.1:1337/blog/thumb.png", "isActive", true));
        AtomicReference<Object> posts = new AtomicReference<>();
        OfferFeed.getInstance().getBlogs(new IOperationListener() {
            public void onBeginOperation() {
            }

            public void onOperationCompleted(boolean hadError, Object loaded) {
                posts.set(loaded);
            }
        });
        waitUntil(() -> posts.get() != null);
        int pos = 0;
        while (!title.equals(((List<Post>) posts.get()).get(pos).getTitle())) pos++;
        // The screen is given only the position, so the title check depends on it indexing the
        // same list the feed just loaded.
        BlogDetailsActivity screen = Robolectric.buildActivity(BlogDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BlogDetailsActivity.class).putExtra("pos", pos)).setup().get();
        assertEquals(title, ((TextView) screen.findViewById(R.id.blogTitle)).getText().toString());
    }

    @Test
    public void noCameraAndNoSdCardScreensExplain() {
        assertEquals("No camera was found on this device.", shownText(Robolectric.buildActivity(NoCamera.class).setup().get()));
        assertEquals("No SD card was found. Please insert an SD card to use this feature.", shownText(Robolectric.buildActivity(NoSDCard.class).setup().get()));
    }

    private static String shownText(Activity screen) {
        // The first child of the content view is assumed to be a TextView; any other root view
        // throws ClassCastException.
        return ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }
}
