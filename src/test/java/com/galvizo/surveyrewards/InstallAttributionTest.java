package com.galvizo.surveyrewards;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.galvizo.surveyrewards.model.Offer;
import com.parse.ParseCloud;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Installing the app of the started app_download offer credits its payout and says so. */
public class InstallAttributionTest extends AppTest {

    /**
     * The system's PACKAGE_ADDED broadcast, handed to the receiver the manifest registers for it:
     * Robolectric keeps only a manifest filter's actions, so sendBroadcast of a package: Uri finds none.
     */
    static void packageAdded(String packageName) {
        Application app = RuntimeEnvironment.getApplication();
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(added)) receiver.onReceive(app, added);
        // Runs whatever the receiver posted to the main looper, so its effects are visible once
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installOfTheOfferAppCreditsTheWalletOnceAndShowsTheDoneDialog() throws Exception {
        ParseUser user = login(0);
        String offerId = "install" + System.nanoTime();
        create("Offers", json("offerId", offerId, "line1", "Install me", "type", "app_download", "payout", 10,
                "like_payout", 2, "offer_link", "http://offers.example/go?tid=[tid]", "meta", "com.example." + offerId));
        // What "Get Offer" on an app_download offer does before opening the offer's link.
        Offer offer = ParseQuery.getQuery(Offer.class).whereEqualTo("offerId", offerId).getFirst();
        BatwaApplication.getApplication().saveCurrentOfferPackage(offer);
        HashMap<String, Object> params = new HashMap<>();
        params.put("offerId", offerId);
        params.put("userPayout", offer.getPayout());
        params.put("likePayout", offer.getLikePayout());
        // The returned id is the OfferTransaction's objectId, which the open check below reads
        // back.
        String tid = ParseCloud.callFunction("initiateTransactionForOffer_New", params);
        BatwaApplication.getApplication().saveCurrentTransaction(tid);

        // A package other than the saved offer's meta must start nothing and credit nothing.
        packageAdded("com.example.other");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        packageAdded("com.example." + offerId);
        Intent done = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlertDialogActivity.class.getName(), done.getComponent().getClassName());
        // Polled because the credit reaches the backend after the dialog has started; 10 is the
        // offer's payout.
        waitUntil(() -> get("_User", user.getObjectId()).getInt("secureWallet") == 10);
        assertEquals(7, get("_User", user.getObjectId()).getInt("likeQuota"));
        // The transaction is closed once it has paid out.
        assertFalse(get("OfferTransaction", tid).getBoolean("open"));

        // The offer is forgotten: installing it again credits nothing more.
        packageAdded("com.example." + offerId);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Forgetting the offer leaves an empty package, which matches no later install.
        assertEquals("", BatwaApplication.getApplication().getCurrentOfferPackage());
    }
}
