/*
 * Tests the offer details screen, opened from a row of the offer list or from a push payload that
 * names an offer, and what "Get Offer" does for each offer type. Helpers create offers through the
 * backend, build the push intent, and open the screen once its title is filled. Each test logs in
 * a fresh user first. The checks cover an app download opening its link with a new transaction id,
 * sharing, the offer wall, an error for an offer deleted after the screen loaded it, a close with
 * a toast for a push about a missing offer, and a photo mission going through picking and cropping
 * to the editor.
 */
package com.galvizo.surveyrewards;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alrevio.AlrevioActivity;
import com.galvizo.surveyrewards.model.NotificationData;
import com.galvizo.surveyrewards.model.UserPhoto;
import com.parse.ParseUser;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The offer's details screen, opened from a row or a push, and "Get Offer" by offer type. */
public class DealDetailsTest extends AppTest {

    /** Opens the screen as a tapped push for the offer does, once the offer is shown. */
    static DealDetailsActivity openFromPush(String offerObjectId) throws Exception {
        // launch holds back backend answers until the first frame; the offer itself loads later by
        // its id, so the test waits for the title text.
        final DealDetailsActivity deal = launch(DealDetailsActivity.class, pushFor(offerObjectId));
        waitUntil(() -> ((TextView) deal.findViewById(R.id.title)).getText().length() > 0);
        return deal;
    }

    static Intent pushFor(String offerObjectId) throws Exception {
        // The payload is stored as a JSON string under the extra that Parse push intents carry;
        // target_type and target_id choose the offer to open.
        Intent push = new Intent().putExtra("com.parse.Data",
                json("alert", "New offer", "target_type", "offer", "target_id", offerObjectId).toString());
        // The screen receives the parsed notification data, not the raw push intent.
        return new Intent(RuntimeEnvironment.getApplication(), DealDetailsActivity.class)
                .putExtra("notification_data", NotificationData.getNotificationDataObjFromIntent(push));
    }

    static String createOffer(String type, String link) throws Exception {
        // The nanoTime suffix keeps offer ids and titles distinct between calls; the method
        // returns the backend objectId, not the offerId.
        String offerId = type + System.nanoTime();
        return create("Offers", json("offerId", offerId, "line1", "Deal " + offerId, "type", type, "payout", 5, "offer_link", link));
    }

    static void getOffer(DealDetailsActivity deal) {
        // The button is found by its visible text, so changing the label breaks these tests; if no
        // view shows that text, this throws.
        findText(deal, "Get Offer").performClick();
    }

    @Test
    public void rowOpensOfferAndAppDownloadOpensItsLinkWithTheTransaction() throws Exception {
        ParseUser user = login(0);
        // seedOffers creates "Offer 2" before "Offer 1", so "Offer 1" is the newest and is
        // expected in the first row.
        seedOffers(2);
        POKKTLaunchActivity screen = OffersTest.openMainScreen();
        RecyclerView list = OffersTest.offersList(screen);
        // Under Robolectric the click only records the started intent, so the test launches the
        // details screen from that intent itself.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(DealDetailsActivity.class.getName(), details.getComponent().getClassName());

        final DealDetailsActivity deal = launch(DealDetailsActivity.class, details);
        assertEquals("Offer 1", ((TextView) deal.findViewById(R.id.title)).getText().toString());
        getOffer(deal);
        // The link opens only after the transaction has been created on the backend, so the test
        // waits for the started activity.
        waitUntil(() -> shadowOf(deal).peekNextStartedActivity() != null);
        Intent browser = shadowOf(deal).getNextStartedActivity();
        String tid = BatwaApplication.getApplication().getCurrentTransactionID();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://offers.example/go?tid=" + tid, browser.getDataString());
        // The current package is taken from the offer's "meta" field.
        assertEquals("com.example.app1", BatwaApplication.getApplication().getCurrentOfferPackage());
        // The transaction's user pointer and offerId tie it to this user and the first offer.
        assertEquals(user.getObjectId(), get("OfferTransaction", tid).getJSONObject("user").getString("objectId"));
        assertEquals("offer1", get("OfferTransaction", tid).getString("offerId"));
        // The screen closes after handing off the link.
        assertTrue(deal.isFinishing());
    }

    @Test
    public void pushOpensOfferAndGetOfferActsByType() throws Exception {
        ParseUser user = login(0);

        String shareOffer = createOffer("share_app", "");
        DealDetailsActivity deal = openFromPush(shareOffer);
        assertEquals(get("Offers", shareOffer).getString("line1"), ((TextView) deal.findViewById(R.id.title)).getText().toString());
        getOffer(deal);
        // A chooser is started, and the real send intent sits inside it under EXTRA_INTENT.
        Intent chooser = shadowOf(deal).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the offer's offerId and the sharing user's id as query
        // parameters.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("offerId=" + get("Offers", shareOffer).getString("offerId")
                + "&sourceId=" + user.getObjectId()));

        deal = openFromPush(createOffer("offer_wall", "aarki://launch"));
        getOffer(deal);
        Intent ads = shadowOf(deal).getNextStartedActivity();
        assertEquals(AlrevioActivity.class.getName(), ads.getComponent().getClassName());
        // The default passed here is true, so the assertion holds only if the extra is explicitly
        // false, which means the offer wall was opened rather than an interstitial.
        assertFalse(ads.getBooleanExtra("interstitial", true));

        // An offer withdrawn while its details were open: the transaction fails and says why.
        String gone = createOffer("app_download", "http://offers.example/go?tid=[tid]");
        final DealDetailsActivity failing = openFromPush(gone);
        // The offer is deleted behind the screen's back, after it has already been shown.
        rest("DELETE", "classes/Offers/" + gone, null);
        getOffer(failing);
        // The test waits for a dialog titled "Error", so any other dialog shown earlier does not
        // end the wait.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Error".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        // The backend's error code is shown as the dialog message exactly as received.
        assertEquals("INVALID_OFFER", shadowOf(error).getMessage().toString());
        assertNull(shadowOf(failing).getNextStartedActivity());
        // The screen stays open so the user can read the error.
        assertFalse(failing.isFinishing());

        // A push for that withdrawn offer: the screen says it could not load it and closes.
        final DealDetailsActivity missing = launch(DealDetailsActivity.class, pushFor(gone));
        // A push about a missing offer closes the screen once the load fails.
        waitUntil(missing::isFinishing);
        // Only checks that a toast appeared, not its wording.
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoMissionPhotoGoesToTheEditorAimedAtTheOffer() throws Exception {
        ParseUser user = login(0);
        user.put("userHandle", "h" + System.nanoTime());
        user.save();
        UploadTest.allowPicking();
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mission.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Writes a real 80x90 PNG so the picked URI points to a file that the cropper can
            // read.
            Bitmap.createBitmap(80, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // For a photo mission, the link field holds the mission's prompt text rather than a URL.
        String mission = createOffer("photo_mission", "Show your best dance move");
        DealDetailsActivity deal = openFromPush(mission);
        getOffer(deal);
        findText(deal, "Pick image").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(deal).getNextStartedActivityForResult();
        // Feeds the picked file back as a successful result for the pick request, which makes the
        // screen start the cropper.
        shadowOf(deal).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        ShadowActivity.IntentForResult crop = shadowOf(deal).getNextStartedActivityForResult();
        // Runs the real crop activity on the screen's crop intent so its genuine result can be
        // handed back.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        findText(cropper, "Crop").performClick();
        // The cropper's own result code and intent are delivered as the answer to the crop
        // request.
        shadowOf(deal).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        Intent edit = shadowOf(deal).getNextStartedActivity();
        assertEquals(SelfieEditActivity.class.getName(), edit.getComponent().getClassName());
        UserPhoto photo = (UserPhoto) edit.getSerializableExtra("NewPhoto");
        // The new photo is aimed at the mission by its backend objectId.
        assertEquals(mission, photo.getTargetID());
        assertEquals(UserPhoto.TARGET_TYPE_PHOTO_MISSION, photo.getTargetType());
    }
}
