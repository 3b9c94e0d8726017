/*
 * Opens a shared photo link on the details screen and checks liking, the liked-by list, sharing,
 * the hashtag link, the author link and the deleted-photo case. The rest are helpers other classes
 * import: users and photos are made straight through the backend's REST API, a real 8x8 JPEG is
 * uploaded as the file field, and wallShows fills the wall feed directly. Because saveEventually
 * relies on the network-state permission, loginWithHandle grants it and drops Parse's old queue
 * before logging in.
 */
package com.galvizo.surveyrewards;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.galvizo.surveyrewards.feed.PhotoFeed;
import com.galvizo.surveyrewards.model.BatuwaUser;
import com.galvizo.surveyrewards.model.UserPhoto;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A shared photo link opens the details screen; like, liked-by, share, hashtag and author. */
public class PhotoDetailsTest extends AppTest {

    @Test
    public void photoLinkShowsPhotoWithLikeLikedByShareTagAndAuthor() throws Exception {
        // nanoTime gives a hashtag no earlier photo uses, so the trend screen's title can only
        // come from this photo.
        String tag = "tag" + System.nanoTime();
        JSONObject author = user("author");
        String id = photo(author, "Sunset #" + tag + " at the beach", true);
        loginWithHandle("me");
        String myHandle = ParseUser.getCurrentUser().getString("userHandle");
        // Resolving the link through the package manager checks that the manifest routes it to the
        // details screen, not just that the screen can show it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://share-host.example/photo/" + id));
        assertEquals(SelfieDetailsActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);

        final SelfieDetailsActivity screen = launch(SelfieDetailsActivity.class, link);
        final TextView desc = (TextView) screen.findViewById(R.id.txtDesc);
        // The description is filled only after the photo loads, so its text length is polled.
        waitUntil(() -> desc.getText().length() > 0);
        assertEquals("@" + author.getString("handle"), text(screen.findViewById(R.id.txtUsername)));
        assertEquals("0 Likes", text(((TextSwitcher) screen.findViewById(R.id.likesCounter)).getCurrentView()));
        waitUntil(() -> ((ImageView) screen.findViewById(R.id.imgProfile)).getDrawable() != null);

        // The quota is read before the like, so the backend value can be checked as exactly one
        // less.
        int quota = BatuwaUser.getCurrentUser().getLikeQuota();
        screen.findViewById(R.id.btnLike).performClick();
        // The counter shows 1 at once after the click, before the backend writes are awaited
        // below.
        assertEquals("1 Likes", text(((TextSwitcher) screen.findViewById(R.id.likesCounter)).getCurrentView()));
        // All three backend effects are awaited together: one related user, likeCount 1, and the
        // quota down by one.
        waitUntil(() -> likedBy(id).length() == 1 && get("UserPhoto", id).optInt("likeCount") == 1
                && get("_User", ParseUser.getCurrentUser().getObjectId()).getInt("likeQuota") == quota - 1);
        assertEquals(ParseUser.getCurrentUser().getObjectId(), likedBy(id).getJSONObject(0).getString("objectId"));

        // Tapping the counter opens the user list, whose row 0 must show the liker's handle.
        screen.findViewById(R.id.likesCounter).performClick();
        assertEquals(myHandle, text(userRowHandle(screen, 0)));
        // The list fragment is popped so the social bar and description are reachable again.
        screen.getSupportFragmentManager().popBackStackImmediate();

        ((ViewGroup) screen.findViewById(R.id.socialBar)).getChildAt(2).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://share-host.example/photo/" + id));

        // The description has exactly one hashtag, so exactly one clickable span is expected.
        ClickableSpan[] tags = ((Spanned) desc.getText()).getSpans(0, desc.length(), ClickableSpan.class);
        assertEquals(1, tags.length);
        tags[0].onClick(desc);
        // The intent the span started is launched to check the trend screen's title.
        TrendActivity trend = launch(TrendActivity.class, shadowOf(screen).getNextStartedActivity());
        assertEquals("#" + tag, trend.getSupportActionBar().getTitle());

        screen.findViewById(R.id.txtUsername).performClick();
        // The profile opens after an asynchronous step, so the started activity is peeked until
        // present.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(UserProfileActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // A link to a photo that is gone: the screen says it could not load it and closes.
        rest("DELETE", "classes/UserPhoto/" + id, null);
        final SelfieDetailsActivity gone = launch(SelfieDetailsActivity.class, link);
        waitUntil(gone::isFinishing);
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The handle shown in a row of the user list the screen has opened. */
    static View userRowHandle(BaseActivity screen, int position) throws Exception {
        // The row is polled until present, then looked up again because waitUntil returns nothing.
        waitUntil(() -> handleInRow(screen, position) != null);
        return handleInRow(screen, position);
    }

    /** The row's handle view, or null while the list or the row is missing or the row is Paginate's loading row. */
    private static View handleInRow(BaseActivity screen, int position) {
        UsersListFragment users = SelfieWallTest.fragment(screen, UsersListFragment.class);
        // A null list fragment or row yields null, so handleInRow can be polled safely before the
        // list exists.
        RecyclerView.ViewHolder row = users == null ? null : SelfieWallTest.list(users).findViewHolderForAdapterPosition(position);
        return row == null ? null : row.itemView.findViewById(R.id.tvDesignerName);
    }

    /** The wall feed as the wall tab leaves it after loading these photos (null: never loaded). */
    static void wallShows(String photoId) throws Exception {
        // Passing null leaves rows null, which setData receives as never loaded.
        ArrayList<HashMap<String, Object>> rows = null;
        if (photoId != null) {
            HashMap<String, Object> row = new HashMap<>();
            // The UserPhoto is fetched synchronously through the Parse client, so the row holds a
            // real object and not just an id.
            row.put("userPhoto", ParseQuery.getQuery(UserPhoto.class).get(photoId));
            // Each row pairs a photo with the current user's liked flag, here false.
            row.put("userLiked", false);
            rows = new ArrayList<>();
            rows.add(row);
        }
        PhotoFeed.getWallFeed().setData(rows, true);
    }

    static JSONArray likedBy(String photoId) throws Exception {
        // $relatedTo lists the users in the photo's usersLiked relation.
        return find("_User", json("$relatedTo", json("object", pointer("UserPhoto", photoId), "key", "usersLiked")).toString());
    }

    static JSONObject pointer(String className, String id) throws Exception {
        return json("__type", "Pointer", "className", className, "objectId", id);
    }

    /** A user made through the backend with a fresh handle: objectId, username and handle. */
    static JSONObject user(String handlePrefix) throws Exception {
        String email = "user" + System.nanoTime() + "@example.com";
        String handle = handlePrefix + System.nanoTime();
        // The account is created through the REST users endpoint, then the handle is set by a
        // separate update.
        String id = rest("POST", "users", json("username", email, "password", PASSWORD, "email", email)).getString("objectId");
        update("_User", id, json("userHandle", handle));
        return json("objectId", id, "username", email, "handle", handle);
    }

    /** Logs in a fresh user (like login) who already has a handle; saveEventually works for it. */
    static ParseUser loginWithHandle(String handlePrefix) throws Exception {
        grantNetworkState();
        ParseUser me = login(0);
        // The handle is set on the backend, then fetch pulls it into the local user object.
        update("_User", me.getObjectId(), json("userHandle", handlePrefix + System.nanoTime()));
        me.fetch();
        return me;
    }

    /**
     * Grants the network-state permission a device grants at install, and drops Parse's
     * saveEventually queue, which the application made before the grant (one that never runs), so
     * the next saveEventually makes a running one.
     */
    static void grantNetworkState() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // The queue is a private static field of Parse, reached by reflection.
        Field queue = Class.forName("com.parse.Parse").getDeclaredField("eventuallyQueue");
        queue.setAccessible(true);
        Object old = queue.get(null);
        if (old != null) {
            Method pause = old.getClass().getMethod("pause");
            pause.setAccessible(true);
            // The old queue is paused before it is dropped, so it cannot keep running alongside
            // the new one.
            pause.invoke(old);
        }
        // Setting the field to null makes Parse create a new queue on the next saveEventually.
        queue.set(null, null);
    }

    /** A posted UserPhoto of the user with a small real JPEG; approved null leaves it pending. */
    static String photo(JSONObject author, String description, Boolean approved) throws Exception {
        // One uploaded file serves as both photo and thumbnail.
        JSONObject file = jpegFile();
        JSONObject fields = json("photo", file, "thumbnail", file, "description", description,
                "author", pointer("_User", author.getString("objectId")), "username", author.getString("username"),
                "userHandle", author.getString("handle"), "likeCount", 0, "width", 8, "height", 8, "targetType", "wall_photo");
        // null leaves isApproved unset, so the photo stays pending.
        if (approved != null) fields.put("isApproved", approved);
        return create("UserPhoto", fields);
    }

    /** A small real JPEG stored on the backend, as a File field value. */
    static JSONObject jpegFile() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The JPEG is 8x8, matching the width and height stored on the photo.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "files/photo.jpg").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("X-Parse-Application-Id", "surveyrewards");
        // The upload uses the app id and master key headers of the REST file endpoint.
        c.setRequestProperty("X-Parse-Master-Key", "surveyrewards-master");
        c.setRequestProperty("Content-Type", "image/jpeg");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(jpeg.toByteArray());
        }
        // The \A delimiter reads the whole response at once, and only the stored file's name is
        // kept.
        String name = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getString("name");
        return json("__type", "File", "name", name);
    }
}
