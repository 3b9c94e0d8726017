/*
 * Drives the app's photo upload flows end to end under Robolectric: each test logs in, fakes the
 * gallery side, walks the picker sheet, the cropper and the edit screen, then checks the stored
 * UserPhoto on the backend. The static helpers chain together: pickAndCrop answers the screen's
 * ACTION_PICK request with a JPEG from image() and hands off to crop, which runs CropImageActivity
 * on the screen's crop request and feeds its result back. post then runs the SelfieEditActivity
 * the screen started and returns its result, and savedPhoto polls the backend until the user's
 * record has both files. The order of queue calls matters: crop only peeks at the edit request, so
 * post can take it from the started-activity queue.
 */
package com.galvizo.surveyrewards;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.galvizo.surveyrewards.model.UserPhoto;
import com.parse.ParseUser;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import static com.galvizo.surveyrewards.SelfieWallTest.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Upload a photo through the picker sheet, the 8:9 crop and the edit screen. */
public class UploadTest extends AppTest {

    /**
     * The wall's camera button opens the picker sheet; a picked image is cropped to 8:9, posted
     * from the edit screen with its photo and thumbnail files saved and added to the user's
     * photos, and the main screen shows the upload message.
     */
    @Test
    public void wallPhotoIsPickedCroppedPostedAndSaved() throws Exception {
        // savedPhoto finds the record by this user's username, so the login must come before
        // anything is posted.
        ParseUser me = SelfieWallTest.loginWithHandle(5);
        // Registers the grants and the gallery before the sheet is opened, so its "Pick image"
        // tile has an ACTION_PICK handler to start.
        allowPicking();
        POKKTLaunchActivity screen = SelfieWallTest.mainScreen();
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(2);
        SelfieFeedFragment wall = SelfieWallTest.feedTab(screen, null);

        wall.getView().findViewById(R.id.btnCreate).performClick();
        // The sheet title passed here tells the wall's sheet apart from the mission sheet used in
        // missionPhotoIsPostedToTheOffer.
        UserPhoto photo = pickAndCrop(screen, "Select the image to upload using options below");
        assertEquals(UserPhoto.TARGET_TYPE_WALL, photo.getTargetType());
        post(screen, "Beach day #sea");
        // Polls until the upload message appears anywhere in the main screen's view tree.
        waitUntil(() -> findText(screen.getWindow().getDecorView(),
                "Photo Successfull Uploaded. You will be notified once it is Approved.") != null);

        JSONObject saved = savedPhoto(me);
        assertEquals("Beach day #sea", saved.getString("description"));
        // The 160x120 source crops to 106x120, giving 0.883 against 8/9 = 0.889; the 0.03
        // tolerance absorbs that rounding.
        assertEquals(8.0 / 9, saved.getDouble("width") / saved.getDouble("height"), 0.03);
        // A $relatedTo query on the user's "photos" relation proves the photo was added to that
        // relation, not just stored as a UserPhoto row.
        JSONArray mine = find("UserPhoto", json("$relatedTo", json("object",
                json("__type", "Pointer", "className", "_User", "objectId", me.getObjectId()), "key", "photos")).toString());
        assertEquals(saved.getString("objectId"), mine.getJSONObject(0).getString("objectId"));
        // The first two bytes 0xFF 0xD8 are the JPEG start-of-image marker, so the file served at
        // the photo's URL is a JPEG.
        try (InputStream in = new URL(saved.getJSONObject("photo").getString("url")).openStream()) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    /** A photo mission's "Get Offer" uploads the photo to that offer: target and offer link set. */
    @Test
    public void missionPhotoIsPostedToTheOffer() throws Exception {
        ParseUser me = SelfieWallTest.loginWithHandle(5);
        allowPicking();
        // The nanoTime suffix gives each run its own offerId; offer_link "#mission" is what later
        // appears at the end of the description.
        String offerId = create("Offers", json("offerId", "mission" + System.nanoTime(), "line1", "Selfie mission",
                "type", "photo_mission", "payout", 5, "offer_link", "#mission"));
        // Builds a notification intent with its JSON payload under "com.parse.Data", targeting
        // this offer; NotificationData turns it into the extra that DealDetailsActivity is opened
        // with.
        Intent push = new Intent().putExtra("com.parse.Data", json("target_type", "offer", "target_id", offerId).toString());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DealDetailsActivity.class)
                .putExtra("notification_data", com.galvizo.surveyrewards.model.NotificationData.getNotificationDataObjFromIntent(push));
        DealDetailsActivity deal;
        try {
            deal = launch(DealDetailsActivity.class, open);
            waitUntil(() -> findText(deal.getWindow().getDecorView(), "Selfie mission") != null);
        } finally {
            // Offers belongs to the offer tests (seedOffers): keep this one only while it loads.
            rest("DELETE", "classes/Offers/" + offerId, null);
        }

        // On a photo_mission offer, "Get Offer" opens the picker sheet titled "Upload Photo To
        // Mission" instead of the wall's sheet.
        clickText(deal.getWindow().getDecorView(), "Get Offer");
        UserPhoto photo = pickAndCrop(deal, "Upload Photo To Mission");
        post(deal, "My mission photo");
        waitUntil(() -> findText(deal.getWindow().getDecorView(),
                "Photo Uploaded. Click on 'Continue to upload another photo or tap on back for the Offer Wall.") != null);

        JSONObject saved = savedPhoto(me);
        assertEquals(offerId, saved.getString("targetID"));
        assertEquals(UserPhoto.TARGET_TYPE_PHOTO_MISSION, saved.getString("targetType"));
        // The offer's offer_link is appended after a space: "My mission photo" + " " + "#mission".
        assertEquals("My mission photo #mission", saved.getString("description"));
    }

    /** A gallery's content address (content://media/external/images/media/N) loads on the edit screen and is posted. */
    @Test
    public void galleryContentUriLoadsOnTheEditScreen() throws Exception {
        ParseUser me = SelfieWallTest.loginWithHandle(5);
        // The nanoTime suffix makes a fresh content Uri each run, so no earlier registration
        // answers for it.
        Uri gallery = Uri.parse("content://media/external/images/media/" + System.nanoTime());
        String file = image().getPath();
        // Each openInputStream on this Uri gets a new stream on the generated JPEG, so the image
        // can be read more than once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(gallery, () -> {
            try {
                return new FileInputStream(file);
            } catch (java.io.FileNotFoundException e) {
                // The supplier lambda cannot throw the checked FileNotFoundException, so it is
                // wrapped in an unchecked exception.
                throw new IllegalStateException(e);
            }
        });
        POKKTLaunchActivity screen = SelfieWallTest.mainScreen();
        // Skips the picker and the cropper: the content Uri goes straight to the edit screen, and
        // post runs the screen this call started.
        screen.showSelectedImage(gallery, null, UserPhoto.TARGET_TYPE_WALL, null);
        post(screen, "From the gallery");
        assertEquals("From the gallery", savedPhoto(me).getString("description"));
    }

    /**
     * An image shared from another app (ACTION_SEND image/*) reaches SegwayActivity, is
     * cropped and opens the edit screen as a deep-linked request, which posts it and says so.
     */
    @Test
    public void imageSharedFromAnotherAppIsCroppedAndPosted() throws Exception {
        ParseUser me = SelfieWallTest.loginWithHandle(5);
        allowPicking();
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image());
        // Resolving through the package manager checks that the manifest routes an ACTION_SEND of
        // image/jpeg to SegwayActivity.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(send, 0);
        assertEquals(SegwayActivity.class.getName(), handler.activityInfo.name);
        // The intent is launched with the resolved component set explicitly, so the same extras
        // reach SegwayActivity.
        SegwayActivity segway = launch(SegwayActivity.class, send.setClassName(handler.activityInfo.packageName, handler.activityInfo.name));

        // The cropper writes its output into the cache directory, so this shows the shared image
        // went through the crop.
        assertTrue(crop(segway).getFileURI().getPath().startsWith(RuntimeEnvironment.getApplication().getCacheDir().getPath()));
        assertTrue(segway.isFinishing());
        // Peeking leaves the edit request queued for post to take.
        assertTrue(shadowOf(segway).peekNextStartedActivityForResult().intent.getBooleanExtra("DeepLinkRequest", false));
        post(segway, "Shared in #app");
        // For a deep-linked edit request the confirmation is a toast, not the main screen's upload
        // message.
        assertEquals("Photo posted successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals(UserPhoto.TARGET_TYPE_WALL, savedPhoto(me).getString("targetType"));
    }

    /** Permissions the picker asks for, and a gallery app that answers ACTION_PICK. */
    static void allowPicking() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        // Any ACTION_PICK on external images now resolves to this invented gallery activity;
        // nothing is ever run for it, because pickAndCrop answers the request itself.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
    }

    @Test
    public void photoFromAFileGivesItsImageData() throws Exception {
        assertTrue(new UserPhoto(image()).getImageData().length > 0);
    }

    /** A real 160x120 JPEG in the app's cache directory. */
    static Uri image() throws Exception {
        // The nanoTime in the name gives each call its own file, so two images in one test never
        // share a path.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared" + System.nanoTime() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        // A solid colour keeps the image small and decodable; it is compressed at quality 90.
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * On the shown picker sheet (with that title), picks an image in the gallery, crops it and
     * returns the photo the edit screen is started with.
     */
    static UserPhoto pickAndCrop(Activity screen, String sheetTitle) throws Exception {
        // Waits for the sheet with this title, then taps its "Pick image" tile.
        waitUntil(() -> findText(screen.findViewById(R.id.bottomSheet), sheetTitle) != null);
        clickText(screen.findViewById(R.id.bottomSheet), "Pick image");
        // Taking the pick request off the queue leaves the crop request as the next one for crop
        // to wait on.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answers as a gallery app would: RESULT_OK with the generated JPEG's Uri as the data.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image()));
        return crop(screen);
    }

    /** Crops the image the screen sent to the cropper and hands the result back. */
    static UserPhoto crop(Activity screen) throws Exception {
        // The crop request may be started after the pick result is handled, so this polls until
        // one is queued.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent cropRequest = shadowOf(screen).getNextStartedActivityForResult().intent;
        // setup() drives the cropper through create, start and resume, so onCreate has decoded the
        // source before "Crop" is clicked.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup().get();
        clickText(cropper.getWindow().getDecorView(), "Crop");
        // The cropper's own result code and intent go back to the screen under the original crop
        // request.
        shadowOf(screen).receiveResult(cropRequest, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Only peeks, so post can still take the edit request.
        Intent edit = shadowOf(screen).peekNextStartedActivityForResult().intent;
        assertEquals(SelfieEditActivity.class.getName(), edit.getComponent().getClassName());
        UserPhoto photo = (UserPhoto) edit.getSerializableExtra("NewPhoto");
        Bitmap cropped = android.graphics.BitmapFactory.decodeFile(photo.getFileURI().getPath());
        // With 8:9 requested on the 160x120 image, 160*9 = 1440 > 120*8 = 960, so the width is cut
        // to 960/9 = 106 (integer division) and the height stays 120.
        assertEquals(106, cropped.getWidth());
        assertEquals(120, cropped.getHeight());
        return photo;
    }

    /** Runs the edit screen the screen started: loads the image, posts it, hands back its result. */
    static SelfieEditActivity post(Activity screen, String description) throws Exception {
        // Takes the edit request off the queue; pickAndCrop and crop left it there for this call.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        UserPhoto photo = (UserPhoto) request.getSerializableExtra("NewPhoto");
        SelfieEditActivity edit = Robolectric.buildActivity(SelfieEditActivity.class, request).setup().get();
        // Posts only once the photo read from the request has a preview and a width, so the upload
        // has an image to send.
        waitUntil(() -> photo.getPreviewImage() != null && photo.getWidth() > 0);
        ((EditText) edit.findViewById(R.id.txtDesc)).setText(description);
        clickText(edit.getWindow().getDecorView(), "Post");
        // The edit screen finishes when posting completes; its result code is then returned to the
        // starting screen with no data intent.
        waitUntil(edit::isFinishing);
        shadowOf(screen).receiveResult(request, shadowOf(edit).getResultCode(), null);
        return edit;
    }

    /** The user's one photo on the backend, once its photo and thumbnail files are stored. */
    static JSONObject savedPhoto(ParseUser me) throws Exception {
        String where = json("username", me.getUsername()).toString();
        // Checks the photo and thumbnail fields as well as the count, so a record that exists
        // before its files are set is not returned.
        waitUntil(() -> find("UserPhoto", where).length() == 1
                && find("UserPhoto", where).getJSONObject(0).has("photo") && find("UserPhoto", where).getJSONObject(0).has("thumbnail"));
        JSONObject saved = find("UserPhoto", where).getJSONObject(0);
        assertNotNull(saved.getJSONObject("thumbnail").getString("url"));
        // Besides the files, the saved record must carry an author field.
        assertTrue(saved.has("author"));
        return saved;
    }
}
