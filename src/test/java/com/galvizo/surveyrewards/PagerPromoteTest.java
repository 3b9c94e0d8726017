/*
 * Covers the photo pager opened on the user's own photos and the promote screen that shares a wall
 * photo. Photos are created on the backend through PhotoDetailsTest's helpers and tied to the user
 * with an AddRelation update before the pager is launched. The promote test fills the wall feed
 * with wallShows and clears it in a finally block, so later tests start without it.
 */
package com.galvizo.surveyrewards;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import static com.galvizo.surveyrewards.PhotoDetailsTest.loginWithHandle;
import static com.galvizo.surveyrewards.PhotoDetailsTest.photo;
import static com.galvizo.surveyrewards.PhotoDetailsTest.pointer;
import static com.galvizo.surveyrewards.PhotoDetailsTest.text;
import static com.galvizo.surveyrewards.PhotoDetailsTest.wallShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo pager over the user's photos, and the promote screen's share targets. */
public class PagerPromoteTest extends AppTest {

    @Test
    public void pagerShowsEachOwnPhotoAndSwipesBetweenThem() throws Exception {
        JSONObject me = self(loginWithHandle("me"));
        // The first photo is approved and the second left pending, so the pager's own-photos list
        // must include both.
        String first = photo(me, "My first", true);
        String second = photo(me, "My second", null);
        // AddRelation links both UserPhoto rows to the user's photos relation in one update.
        update("_User", me.getString("objectId"), json("photos", json("__op", "AddRelation",
                "objects", new JSONArray().put(pointer("UserPhoto", first)).put(pointer("UserPhoto", second)))));
        // As the profile grid (UserProfileAdapter) opens it: the tapped position, type 1 = own photos.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SelfieDetailsPagerActivity.class)
                .putExtra("position", 1).putExtra("type", 1);
        // The pager opens at position 1, so its current item is checked against that before any
        // swipe.
        final ViewPager pager = (ViewPager) launch(SelfieDetailsPagerActivity.class, open).findViewById(R.id.pager);

        // Both the count and page 1's view are polled, since the query answers asynchronously and
        // the fragment's view comes later.
        waitUntil(() -> pager.getAdapter().getCount() == 2 && page(pager, 1) != null);
        assertEquals(1, pager.getCurrentItem());
        String shown = text(page(pager, 1).findViewById(R.id.txtDesc));
        waitUntil(() -> ((ImageView) page(pager, 1).findViewById(R.id.imgProfile)).getDrawable() != null);
        pager.setCurrentItem(0);
        waitUntil(() -> page(pager, 0) != null);
        // The query order is not fixed, so the two descriptions are compared as a set rather than
        // by position.
        assertEquals(new HashSet<>(Arrays.asList("My first", "My second")),
                new HashSet<>(Arrays.asList(shown, text(page(pager, 0).findViewById(R.id.txtDesc)))));
    }

    /** Signed out elsewhere (the session is gone), the own-photos query fails: the pager says so and stays empty. */
    @Test
    public void pagerReportsAFailedPhotoQuery() throws Exception {
        loginWithHandle("me");
        ExtrasTest.endSession();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SelfieDetailsPagerActivity.class).putExtra("type", 1);
        // type 1 selects own photos; with the session gone the query fails and a toast reports it.
        final ViewPager pager = (ViewPager) launch(SelfieDetailsPagerActivity.class, open).findViewById(R.id.pager);
        waitUntil(() -> "Could not load your photos. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // A failed query leaves the adapter with zero pages.
        assertEquals(0, pager.getAdapter().getCount());
    }

    @Test
    public void promoteScreenShowsWallPhotoAndSharesThroughInstalledApp() throws Exception {
        ParseUser user = loginWithHandle("me");
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = "com.whatsapp";
        // The package is installed with an ApplicationInfo as well as its name, and the screen
        // must list it first.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        // The photo becomes wall feed entry 0, the position passed as "pos".
        wallShows(photo(self(user), "Promote me", true));
        try {
            final SelfiePromoteActivity promote = launch(SelfiePromoteActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), SelfiePromoteActivity.class).putExtra("pos", 0));
            waitUntil(() -> ((ImageView) promote.findViewById(R.id.imgProfile)).getDrawable() != null);
            LinearLayout targets = (LinearLayout) promote.findViewById(R.id.container);
            // One installed package gives two rows; the second row's share has no target package.
            assertEquals(2, targets.getChildCount());
            assertEquals("WhatsApp", text(targets.getChildAt(0).findViewById(R.id.tvAppName)));

            targets.getChildAt(0).performClick();
            Intent share = shadowOf(promote).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("com.whatsapp", share.getPackage());
            // The share text ends with the objectId unchanged, not lowercased.
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("share code " + user.getObjectId()));
            targets.getChildAt(1).performClick();
            assertNull(((Intent) shadowOf(promote).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        } finally {
            // Clearing the wall feed in finally keeps this photo out of later tests even if an
            // assertion fails.
            wallShows(null);
        }
    }

    /** The pager's page at that position, once its view exists. */
    private static android.view.View page(ViewPager pager, int position) {
        // The fragment is fetched through instantiateItem, and its view stays null until the
        // fragment is created, which is why callers poll.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        return page.getView();
    }

    private static JSONObject self(ParseUser user) throws Exception {
        // Builds the same objectId, username and handle shape that user returns, for photo's
        // author argument.
        return json("objectId", user.getObjectId(), "username", user.getUsername(), "handle", user.getString("userHandle"));
    }
}
