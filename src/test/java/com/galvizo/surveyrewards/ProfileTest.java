/*
 * Robolectric tests of the user profile screen against the backend. Each test seeds _User,
 * UserPhoto and Activity rows through shared helpers, opens a profile as the app does with
 * openProfile, and waits on the photo grid through grid. The tests then drive follow, unfollow,
 * the follower and following lists, photo deletion and the handle prompt, and check the backend
 * rows with follows, following, find and get. Screen changes are asserted at once, and backend
 * writes only inside waitUntil, because the writes complete asynchronously.
 */
package com.galvizo.surveyrewards;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.galvizo.surveyrewards.model.BatuwaUser;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import static com.galvizo.surveyrewards.PhotoDetailsTest.jpegFile;
import static com.galvizo.surveyrewards.PhotoDetailsTest.loginWithHandle;
import static com.galvizo.surveyrewards.PhotoDetailsTest.photo;
import static com.galvizo.surveyrewards.PhotoDetailsTest.pointer;
import static com.galvizo.surveyrewards.PhotoDetailsTest.text;
import static com.galvizo.surveyrewards.PhotoDetailsTest.user;
import static com.galvizo.surveyrewards.PhotoDetailsTest.userRowHandle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** User profiles, their photo grids, follow / unfollow, the user lists and the handle prompt. */
public class ProfileTest extends AppTest {

    @Test
    public void followingQueryFailureIsReported() throws Exception {
        // With the session ended the following query must fail, and the listener's first value
        // must be true, the error flag.
        login(0);
        ExtrasTest.endSession();
        AtomicReference<Object[]> answer = new AtomicReference<>();
        BatuwaUser.getCurrentUser().getUsersFollowing(ExtrasTest.told(answer));
        waitUntil(() -> answer.get() != null);
        assertEquals(true, answer.get()[0]);
    }

    @Test
    public void otherProfileShowsApprovedPhotosAndFollowThenUnfollowReachTheBackend() throws Exception {
        JSONObject author = user("author");
        // Giving the author a real JPEG photo lets the profile image load, which is checked later
        // as a Glide drawable.
        update("_User", author.getString("objectId"), json("photo", jpegFile()));
        // The false photo must stay hidden, so the grid expects just two photos after the header.
        photo(author, "Rejected", false);
        photo(author, "Beach", true);
        photo(author, "Hills", true);
        ParseUser me = loginWithHandle("me");
        final UserProfileActivity profile = openProfile(ParseUser.getQuery().get(author.getString("objectId")));
        assertEquals("@" + author.getString("handle"), profile.getSupportActionBar().getTitle());
        final RecyclerView grid = grid(profile, 2);
        // Hills, created after Beach, is expected at position 1, directly after the header at
        // position 0.
        assertEquals("Hills", text(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivFeedBottom)));
        assertEquals("Beach", text(grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ivFeedBottom)));
        waitUntil(() -> ((ImageView) profile.findViewById(R.id.ivUserProfilePhoto)).getDrawable() instanceof GlideDrawable);

        TextView follow = (TextView) profile.findViewById(R.id.btnFollow);
        assertEquals(View.VISIBLE, follow.getVisibility());
        assertEquals("Follow", text(follow));
        // The label and follower count change at once, while the follow Activity row and the
        // username in my following array are written later and so are awaited.
        follow.performClick();
        assertEquals("Following", text(follow));
        assertEquals("1", text(profile.findViewById(R.id.noFollowers)));
        waitUntil(() -> follows(me, author).length() == 1 && following(me).contains(author.getString("username")));

        ((View) profile.findViewById(R.id.noFollowers).getParent()).performClick();
        assertEquals(me.getString("userHandle"), text(userRowHandle(profile, 0)));
        profile.getSupportFragmentManager().popBackStackImmediate();

        // A second tap unfollows, reverting the label and count and removing both the Activity row
        // and the following entry.
        follow.performClick();
        assertEquals("Follow", text(follow));
        assertEquals("0", text(profile.findViewById(R.id.noFollowers)));
        waitUntil(() -> follows(me, author).length() == 0 && !following(me).contains(author.getString("username")));
    }

    @Test
    public void ownProfileListsFollowingAndDeletesOwnPhoto() throws Exception {
        ParseUser me = loginWithHandle("me");
        JSONObject friend = user("friend");
        // One follow Activity row plus the following array below make the own profile report 1
        // following.
        create("Activity", json("fromUser", pointer("_User", me.getObjectId()), "toUser", pointer("_User", friend.getString("objectId")),
                "fromUsername", me.getUsername(), "type", "follow", "targetType", "User"));
        // A user object shaped like the helper's output lets photo() create photos owned by the
        // signed-in user.
        JSONObject mine = json("objectId", me.getObjectId(), "username", me.getUsername(), "handle", me.getString("userHandle"));
        String kept = photo(mine, "Keep me", true);
        // A photo with a null third value is still shown on the owner's profile, as the grid of
        // two below requires.
        String deleted = photo(mine, "Delete me", null);
        update("_User", me.getObjectId(), json("following", new JSONArray().put(friend.getString("username")),
                "photos", json("__op", "AddRelation", "objects", new JSONArray().put(pointer("UserPhoto", kept)).put(pointer("UserPhoto", deleted)))));
        me.fetch();

        final UserProfileActivity profile = openProfile(null);
        assertEquals("@" + me.getString("userHandle"), profile.getSupportActionBar().getTitle());
        // The follow button is hidden on the signed-in user's own profile.
        assertEquals(View.GONE, profile.findViewById(R.id.btnFollow).getVisibility());
        assertEquals("1", text(profile.findViewById(R.id.noFollowing)));
        final RecyclerView grid = grid(profile, 2);
        assertEquals("Delete me", text(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivFeedBottom)));

        ((View) profile.findViewById(R.id.noFollowing).getParent()).performClick();
        assertEquals(friend.getString("handle"), text(userRowHandle(profile, 0)));
        profile.getSupportFragmentManager().popBackStackImmediate();

        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnMorewithDelete).performClick();
        // The Delete text may not hold the click listener itself, so the loop climbs to the
        // nearest ancestor that does.
        View delete = findText(profile.getWindow().getDecorView(), "Delete");
        while (!delete.hasOnClickListeners()) delete = (View) delete.getParent();
        delete.performClick();
        // Deletion must remove the UserPhoto row and shrink the adapter to the header plus the
        // kept photo.
        waitUntil(() -> find("UserPhoto", json("objectId", deleted).toString()).length() == 0 && grid.getAdapter().getItemCount() == 2);
        assertEquals("Keep me", text(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivFeedBottom)));
    }

    /** Scrolling a long followers list: a row whose photo can't be fetched shows the placeholder, not a recycled row's photo. */
    @Test
    public void followerWhosePhotoIsGoneShowsThePlaceholderWhileScrolling() throws Exception {
        loginWithHandle("me");
        JSONObject author = user("author");
        // The followers count is set to match the 16 follow rows created below.
        update("_User", author.getString("objectId"), json("followersCount", 16));
        // Even indexes get a real JPEG and odd ones a File pointer naming gone.jpg, so good and
        // gone rows alternate down the list.
        for (int i = 0; i < 16; i++) {
            JSONObject follower = user(i % 2 == 0 ? "good" : "gone");
            update("_User", follower.getString("objectId"), json("photo", i % 2 == 0 ? jpegFile() : json("__type", "File", "name", "gone.jpg")));
            create("Activity", json("fromUser", pointer("_User", follower.getString("objectId")), "toUser", pointer("_User", author.getString("objectId")),
                    "fromUsername", follower.getString("username"), "type", "follow", "targetType", "User"));
        }
        UserProfileActivity profile = openProfile(ParseUser.getQuery().get(author.getString("objectId")));
        ((View) profile.findViewById(R.id.noFollowers).getParent()).performClick();
        // The returned handle is discarded; only the call is wanted before the list is read.
        userRowHandle(profile, 0);
        RecyclerView list = SelfieWallTest.list(SelfieWallTest.fragment(profile, UsersListFragment.class));
        for (int step = 0; step < 16; step++) {
            // Each step scrolls 56 pixels. Good rows must reach width 8 and gone rows must stay at
            // 48, so a gone row showing a recycled good photo fails the check. allMatch passes on
            // an empty list, so a step showing no rows of one kind passes for that kind.
            waitUntil(() -> rowPhotoWidths(list, "good").stream().allMatch(w -> w == 8));
            assertTrue(rowPhotoWidths(list, "gone").stream().allMatch(w -> w == 48));
            list.scrollBy(0, 56);
        }
    }

    /** The intrinsic widths of the photos in the shown rows whose handle starts with that prefix. */
    private static java.util.List<Integer> rowPhotoWidths(RecyclerView list, String prefix) {
        // Rows with no handle view are skipped, so only user rows are measured.
        java.util.List<Integer> widths = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i), handle = row.findViewById(R.id.tvDesignerName);
            if (handle != null && text(handle).startsWith(prefix))
                widths.add(((ImageView) row.findViewById(R.id.ivDesignerProfile)).getDrawable().getIntrinsicWidth());
        }
        return widths;
    }

    @Test
    public void userHandlePromptCancelIsAnErrorAndOkSavesTheHandle() throws Exception {
        String id = login(0).getObjectId();
        final UserProfileActivity profile = openProfile(null);
        // A fresh user has no photos, so the empty message marks the profile as loaded.
        waitUntil(() -> profile.findViewById(R.id.emptyMessage).getVisibility() == View.VISIBLE);
        final Boolean[] hadError = new Boolean[1];
        IOperationListener listener = new IOperationListener() {
            @Override
            public void onBeginOperation() {
            }

            @Override
            public void onOperationCompleted(boolean error, Object data) {
                hadError[0] = error;
            }
        };

        profile.ensureUserHandle(listener);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> hadError[0] != null);
        assertEquals(Boolean.TRUE, hadError[0]);
        assertFalse(get("_User", id).has("userHandle"));

        hadError[0] = null;
        profile.ensureUserHandle(listener);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // nanoTime makes the typed handle differ from handles saved in earlier runs.
        String handle = "handle" + System.nanoTime();
        ((EditText) withClass(prompt.getWindow().getDecorView(), EditText.class)).setText(handle);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> hadError[0] != null);
        assertEquals(Boolean.FALSE, hadError[0]);
        assertEquals(handle, get("_User", id).getString("userHandle"));

        hadError[0] = null;
        // Once a handle is saved, the listener is called before the call returns with no error,
        // and no new dialog is shown, so the latest dialog is still the earlier prompt.
        profile.ensureUserHandle(listener);
        assertEquals(Boolean.FALSE, hadError[0]);
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    /** Opens a profile the way the app does: the user's, or with null the signed-in user's own. */
    private static UserProfileActivity openProfile(ParseUser user) throws Exception {
        // A plain Activity serves as the launcher so the start request can be read from its
        // shadow.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // A null user takes the overload without a user argument, which is expected to open the
        // signed-in user's own profile.
        if (user == null) UserProfileActivity.startUserProfileFromLocation(new int[]{0, 0}, false, from);
        else UserProfileActivity.startUserProfileFromLocation(new int[]{0, 0}, false, from, user);
        return launch(UserProfileActivity.class, shadowOf(from).getNextStartedActivity());
    }

    /** The profile's grid once it shows the header and that many photos with no loading row (all loaded). */
    private static RecyclerView grid(UserProfileActivity profile, int photos) throws Exception {
        // Ready means the adapter holds the header plus that many photos and the last position
        // already has a view holder, so the caller can read every row.
        final RecyclerView grid = (RecyclerView) profile.findViewById(R.id.rvUserProfile);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == photos + 1
                && grid.findViewHolderForAdapterPosition(photos) != null);
        return grid;
    }

    private static JSONArray follows(ParseUser from, JSONObject to) throws Exception {
        // The follow Activity rows from one user to the other; the result is empty after an
        // unfollow.
        return find("Activity", json("fromUser", pointer("_User", from.getObjectId()),
                "toUser", pointer("_User", to.getString("objectId")), "type", "follow").toString());
    }

    private static String following(ParseUser user) throws Exception {
        // String.valueOf turns a missing array into "null", and callers test usernames with a
        // substring contains on this text.
        return String.valueOf(get("_User", user.getObjectId()).optJSONArray("following"));
    }

    /**
     * Depth-first search that returns the first view of the type, the given view included, or null
     * when none is found.
     */
    private static View withClass(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withClass(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
