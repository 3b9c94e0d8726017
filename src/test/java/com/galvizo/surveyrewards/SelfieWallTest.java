package com.galvizo.surveyrewards;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvizo.surveyrewards.feed.PhotoFeed;
import com.galvizo.surveyrewards.model.BatuwaUser;
import com.galvizo.surveyrewards.model.UserPhoto;
import com.parse.ParseConfig;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The selfie wall tab (SelfieFeedFragment + FeedAdapter) over the cloud photo feed. */
public class SelfieWallTest extends AppTest {

    /**
     * An approved photo on the wall shows its image; a like reaches the backend and spends one of the user's likes;
     * the likes counter lists the likers; promote shares the photo's link; the photo opens its
     * details and the author's name the author's profile.
     */
    @Test
    public void wallLikesAndOpensLikersAuthorPromoteAndDetails() throws Exception {
        ParseUser me = loginWithHandle(5);
        String[] poster = poster();
        String photoId = photo(poster, "Sunset at the lake");
        POKKTLaunchActivity screen = mainScreen();
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(2);
        // feedTab only accepts fragments that have a view, so the pager is moved to bring the
        // wall's page up first.
        SelfieFeedFragment wall = feedTab(screen, null);
        RecyclerView.ViewHolder row = row(wall, photoId);
        waitUntil(() -> ((ImageView) row.itemView.findViewById(R.id.ivFeedCenter)).getDrawable() != null);

        row.itemView.findViewById(R.id.btnLike).performClick();
        // Both checks are needed, because the like must both raise the photo's count and add the
        // user to its usersLiked relation.
        waitUntil(() -> get("UserPhoto", photoId).optInt("likeCount") == 1 && likers(photoId).contains(me.getObjectId()));
        // The user started with 5 likes, so spending one leaves "+ 4" in the wallet title.
        assertTrue(((TextView) screen.findViewById(R.id.wallet_title)).getText().toString().contains("+ 4"));

        row.itemView.findViewById(R.id.tsLikesCounter).performClick();
        assertEquals(me.getString("userHandle"), PhotoDetailsTest.text(PhotoDetailsTest.userRowHandle(screen, 0)));
        // An item count of 1 means the single liker's row and no loading row after it.
        assertEquals("the one liker, no loading row", 1, list(fragment(screen, UsersListFragment.class)).getAdapter().getItemCount());

        row.itemView.findViewById(R.id.btnPromote).performClick();
        // Promote starts a chooser, and the share intent travels inside it as EXTRA_INTENT.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/" + photoId));

        row.itemView.findViewById(R.id.ivFeedCenter).performClick();
        assertEquals(SelfieDetailsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        row.itemView.findViewById(R.id.tvDesignerName).performClick();
        // Unlike the details screen, the profile is started asynchronously, so the test waits for
        // the start.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(UserProfileActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The profile screen keeps its user in a static field, which is read by reflection.
        Field profileUser = UserProfileActivity.class.getDeclaredField("_currentUser");
        profileUser.setAccessible(true);
        assertEquals(poster[1], ((BatuwaUser) profileUser.get(null)).getUsername());
    }

    /** A photo whose author is gone shows no profile photo; a failed wall request is reported. */
    @Test
    public void missingAuthorAndWallFailureReachTheListeners() throws Exception {
        login(0);
        UserPhoto photo = new UserPhoto();
        // A pointer to a user id that does not exist on the backend.
        photo.put("author", ParseObject.createWithoutData(ParseUser.class, "goneUser01"));
        AtomicReference<Object[]> author = new AtomicReference<>(), wall = new AtomicReference<>();
        photo.getProfilePhoto(ExtrasTest.told(author));
        waitUntil(() -> author.get() != null);
        // For the missing author, the listener's first argument is true, and the failed wall
        // request below gives the same.
        assertEquals(true, author.get()[0]);

        // Without a session, the wall request fails.
        ExtrasTest.endSession();
        PhotoFeed.getWallFeed().updatePhotoFeed(ExtrasTest.told(wall), true);
        waitUntil(() -> wall.get() != null);
        assertEquals(true, wall.get()[0]);
    }

    /**
     * A trend tab of its own (a fresh tag as the second trend of the day, so the test owns that
     * feed): pages of 5 through the loading row until NO_MORE_PHOTOS removes it; with no likes
     * left a like shows the message and sends nothing; a report lands on the photo the tab shows,
     * not on the wall's photo at that position.
     */
    @Test
    public void trendTabPagesToTheEndRefusesLikesWithoutQuotaAndReportsItsOwnPhoto() throws Exception {
        ParseUser me = loginWithHandle(0);
        String tag = "#t" + System.nanoTime();
        // The tag is set as trend_of_the_day1, and the finally block puts back "#travel". The
        // fourth-tab test expects "#travel" there.
        rest("PUT", "config", json("params", json("trend_of_the_day1", tag)));
        try {
            String[] poster = poster();
            // Six tagged photos with pages of 5 force a second page. ids[0] is the oldest photo,
            // so it lands last, at index 5.
            String[] ids = new String[6];
            for (int i = 0; i < 6; i++) ids[i] = photo(poster, "Day " + i + " " + tag);
            String wallOnly = photo(poster, "No tag");
            POKKTLaunchActivity screen = mainScreen();
            // Loading the wall first puts an untagged photo at the positions the trend tab also
            // uses, so a report is checked against the right feed.
            row(feedTab(screen, null), wallOnly);
            ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(4);
            // Page 4 is brought up so the trend tab's fragment has a view for feedTab.
            SelfieFeedFragment trend = feedTab(screen, tag);
            RecyclerView list = list(trend);
            // Scrolling to the loading row asks for the next page; the end of the feed removes it.
            waitUntil(() -> {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                // Index 5 for the oldest photo means both pages have loaded. A count of 6 means
                // the loading row is gone.
                return indexOf(trend, ids[0]) == 5 && list.getAdapter().getItemCount() == 6;
            });
            RecyclerView.ViewHolder row = row(trend, ids[5]);

            row.itemView.findViewById(R.id.btnLike).performClick();
            // With likeQuota 0, the like only shows this dialog.
            assertEquals("No Likes. Please complete a few offers to earn more likes",
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

            row.itemView.findViewById(R.id.btnMoreOptions).performClick();
            clickText(screen.getWindow().getDecorView(), "Report Abuse");
            waitUntil(() -> findText(screen.getWindow().getDecorView(), "Photo reported. Thank you.") != null);
            JSONObject reported = get("UserPhoto", ids[5]);
            assertEquals(1, reported.getInt("reportCount"));
            assertEquals(me.getUsername(), reported.getJSONArray("usersReported").getString(0));
            // The refused like left the count at 0 and the relation empty.
            assertEquals(0, reported.getInt("likeCount"));
            assertEquals("[]", likers(ids[5]));
            // The report hit the trend's photo, not the wall photo at the same position.
            assertFalse(get("UserPhoto", wallOnly).has("reportCount"));
            // Reporting removes no row.
            assertEquals(6, list.getAdapter().getItemCount());
        } finally {
            rest("PUT", "config", json("params", json("trend_of_the_day1", "#travel")));
        }
    }

    /** With only the second trend of the day set, the fourth tab is that trend's. */
    @Test
    public void onlySecondTrendSetHasTheFourthTab() throws Exception {
        loginWithHandle(0);
        // trend_of_the_day is emptied, and the finally block puts back "#selfie".
        rest("PUT", "config", json("params", json("trend_of_the_day", "")));
        try {
            POKKTLaunchActivity screen = mainScreen();
            // Index 3 is the fourth tab.
            assertEquals("#travel", ((ViewPager) screen.findViewById(R.id.pager)).getAdapter().getPageTitle(3));
            feedTab(screen, "#travel");
        } finally {
            rest("PUT", "config", json("params", json("trend_of_the_day", "#selfie")));
        }
    }

    /**
     * A row scrolled away and reused for a photo whose image is at hand keeps that image when the
     * first photo's thumbnail arrives after it.
     */
    @Test
    public void reusedRowKeepsItsPhotosImageWhenAnEarlierThumbnailArrives() throws Exception {
        loginWithHandle(5);
        String[] poster = poster();
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            HashMap<String, Object> row = new HashMap<>();
            // Each row holds a UserPhoto fetched from the backend, which is the shape setData
            // receives here.
            row.put("userPhoto", ParseQuery.getQuery(UserPhoto.class).get(photo(poster, "Photo " + i)));
            row.put("userLiked", false);
            rows.add(row);
        }
        PhotoFeed feed = PhotoFeed.newTrendFeed("#t" + System.nanoTime());
        feed.setData(rows, true);
        Bitmap shown = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // Photo 2's image is ready before any row is bound, while photos 0 and 1 must still load
        // their thumbnails.
        feed.getUserPhoto(2).setBitmap(shown);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FeedAdapter adapter = new FeedAdapter(activity, false, false, false);
        adapter.setData(feed);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // With no view cache, a row that scrolls away goes straight to the recycle pool and is
        // reused for the next position.
        list.setItemViewCacheSize(0);
        list.setAdapter(adapter);
        // One row high, scrolled row by row before any thumbnail lands: row 2 reuses row 0's view.
        for (int i = 0; i < 3; i++) {
            list.scrollToPosition(i);
            // A height of 1 px shows one row at a time. Each step binds a new position, so
            // position 2 reuses position 0's view.
            list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 400, 1);
        }
        // The earlier thumbnails are awaited so that they land after row 2 was bound.
        waitUntil(() -> feed.getUserPhoto(0).getBitmap() != null && feed.getUserPhoto(1).getBitmap() != null);
        ImageView image = (ImageView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ivFeedCenter);
        assertEquals(shown, ((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    /** A squared frame measures its children within its own stretched size. */
    @Test
    public void squaredFrameMeasuresItsChildren() {
        SquaredFrameLayout frame = new SquaredFrameLayout(RuntimeEnvironment.getApplication());
        View child = new View(frame.getContext());
        frame.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // A 400 px exact width gives the child 520, which is 1.3 × 400, while the height stays at
        // the 300 px spec.
        assertEquals(520, child.getMeasuredWidth());
        assertEquals(300, child.getMeasuredHeight());
    }

    /** Clicks the view showing the text, or its nearest clickable parent (menu rows). */
    static void clickText(View root, String text) {
        // Menu rows put their listener on a parent rather than on the text view, hence the walk up
        // the tree.
        View view = findText(root, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /** A fresh logged-in user with a handle, so likes and uploads go without the handle prompt. */
    static ParseUser loginWithHandle(int likes) throws Exception {
        ParseUser me = login(0);
        // The nanosecond suffix keeps handles unique on the shared backend.
        me.put("userHandle", "me" + System.nanoTime());
        me.put("likeQuota", likes);
        me.put("install_bonus", true);
        me.save();
        return me;
    }

    /** Another user who posts photos; returns {objectId, username, handle}. */
    static String[] poster() throws Exception {
        String name = "poster" + System.nanoTime() + "@example.com";
        String id = rest("POST", "users", json("username", name, "password", PASSWORD, "userHandle", "poster" + System.nanoTime())).getString("objectId");
        return new String[]{id, name};
    }

    /** An approved photo by the poster with its image, as the moderation leaves it (set with the master key). */
    static String photo(String[] poster, String description) throws Exception {
        JSONObject file = PhotoDetailsTest.jpegFile();
        // The photo is created already approved, so it appears in feeds without moderation.
        return create("UserPhoto", json("photo", file, "thumbnail", file, "author", json("__type", "Pointer", "className", "_User", "objectId", poster[0]),
                "username", poster[1], "userHandle", "poster", "description", description, "likeCount", 0, "isApproved", true));
    }

    static String likers(String photoId) throws Exception {
        // The $relatedTo query lists the users in the photo's usersLiked relation, as a JSON array
        // string that is "[]" when there are none.
        return find("_User", json("$relatedTo", json("object", json("__type", "Pointer", "className", "UserPhoto", "objectId", photoId),
                "key", "usersLiked")).toString()).toString();
    }

    /**
     * The main screen as the launcher leaves it (Parse Config fetched), with the shared wall feed
     * forgotten (it is a static that outlives each test).
     */
    static POKKTLaunchActivity mainScreen() throws Exception {
        // The config is fetched synchronously, as the launcher would have done, so tabs built from
        // trends see current values.
        ParseConfig.get();
        // A device grants normal permissions at install; Parse's saveEventually checks this one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE);
        // The wall feed is a static that outlives each test. Clearing it makes the screen load a
        // fresh one.
        Field wallFeed = PhotoFeed.class.getDeclaredField("_userPhotoPosts");
        wallFeed.setAccessible(true);
        wallFeed.set(null, null);
        return launch(POKKTLaunchActivity.class, new Intent(RuntimeEnvironment.getApplication(), POKKTLaunchActivity.class));
    }

    /** The selfie tab showing the given trend (null: the wall). */
    static SelfieFeedFragment feedTab(POKKTLaunchActivity screen, String trend) throws Exception {
        SelfieFeedFragment[] found = new SelfieFeedFragment[1];
        waitUntil(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                // The wall tab has no arguments, and each trend tab carries its tag under "trend".
                if (f instanceof SelfieFeedFragment && f.getView() != null
                        && (trend == null ? f.getArguments() == null : f.getArguments() != null && trend.equals(f.getArguments().getString("trend"))))
                    found[0] = (SelfieFeedFragment) f;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static <T extends Fragment> T fragment(BaseActivity screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        return null;
    }

    static RecyclerView list(Fragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.rvFeed);
    }

    /** Scrolls the tab's feed (paging on) until the photo is in it, and returns its laid-out row. */
    static RecyclerView.ViewHolder row(SelfieFeedFragment tab, String photoId) throws Exception {
        RecyclerView list = list(tab);
        int[] position = {-1};
        waitUntil(() -> {
            if ((position[0] = indexOf(tab, photoId)) >= 0) return true;
            // Scrolling to the last row, which is the loading row, asks the feed for its next
            // page.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return false;
        });
        list.scrollToPosition(position[0]);
        // The row exists only after the next layout pass.
        waitUntil(() -> list.findViewHolderForAdapterPosition(position[0]) != null);
        return list.findViewHolderForAdapterPosition(position[0]);
    }

    static int indexOf(SelfieFeedFragment tab, String photoId) throws Exception {
        Field feed = SelfieFeedFragment.class.getDeclaredField("_currentFeed");
        feed.setAccessible(true);
        List<HashMap<String, Object>> data = ((PhotoFeed) feed.get(tab)).getData();
        // The data is null before the first load, and the method returns -1 then.
        for (int i = 0; data != null && i < data.size(); i++)
            if (photoId.equals(((com.parse.ParseObject) data.get(i).get("userPhoto")).getObjectId())) return i;
        return -1;
    }
}
