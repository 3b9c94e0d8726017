package com.galvizo.surveyrewards;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static com.galvizo.surveyrewards.PhotoDetailsTest.likedBy;
import static com.galvizo.surveyrewards.PhotoDetailsTest.loginWithHandle;
import static com.galvizo.surveyrewards.PhotoDetailsTest.photo;
import static com.galvizo.surveyrewards.PhotoDetailsTest.text;
import static com.galvizo.surveyrewards.PhotoDetailsTest.user;
import static com.galvizo.surveyrewards.PhotoDetailsTest.wallShows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A hashtag's trend screen shows its approved photos; a like from its grid, or on one
 * opened from it, lands on that photo.
 */
public class TrendTest extends AppTest {

    @Test
    public void trendGridShowsTagPhotosAndALikeFromItLandsOnTheShownPhoto() throws Exception {
        String tag = "trend" + System.nanoTime();
        JSONObject author = user("author");
        String wallId = photo(author, "On the wall", true);
        // The rejected photo carries the tag but must not appear in the grid.
        photo(author, "Rejected #" + tag, false);
        String firstId = photo(author, "First #" + tag, true);
        String shownId = photo(author, "Second #" + tag, true);
        loginWithHandle("me");
        // The wall tab holds another photo at the position the trend photo is opened from.
        wallShows(wallId);
        try {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            // The trend screen is started from another activity, and the intent it records is used
            // to build the screen.
            TrendActivity.startTrendFromLocation(new int[]{0, 0}, from, "#" + tag);
            ActivityController<TrendActivity> trendScreen = Robolectric.buildActivity(TrendActivity.class, shadowOf(from).getNextStartedActivity()).setup();
            final TrendActivity trend = trendScreen.get();
            assertEquals("#" + tag, trend.getSupportActionBar().getTitle());
            final RecyclerView grid = (RecyclerView) trend.findViewById(R.id.rvUserProfile);
            // Two photos and no loading row: the feed has reached its end.
            waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2
                    && grid.findViewHolderForAdapterPosition(1) != null);
            // The newest photo comes first, and the rejected one is absent.
            assertEquals("Second #" + tag, text(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivFeedBottom)));
            assertEquals("First #" + tag, text(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivFeedBottom)));

            // A like from the grid lands on its photo, and its row shows the new count.
            View row = grid.findViewHolderForAdapterPosition(1).itemView;
            row.findViewById(R.id.btnLike).performClick();
            waitUntil(() -> likedBy(firstId).length() == 1 && get("UserPhoto", firstId).optInt("likeCount") == 1);
            // The row's counter updates as soon as the like succeeds.
            assertEquals("1 Likes", text(((TextSwitcher) row.findViewById(R.id.tsLikesCounter)).getCurrentView()));

            grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivFeedCenter).performClick();
            ActivityController<SelfieDetailsActivity> detailsScreen = Robolectric.buildActivity(SelfieDetailsActivity.class, shadowOf(trend).getNextStartedActivity()).setup();
            SelfieDetailsActivity details = detailsScreen.get();
            TextView desc = (TextView) details.findViewById(R.id.txtDesc);
            assertEquals("Second #" + tag, text(desc));
            // Its likers list closed with back, then its tag's trend and a photo opened from there
            // and closed with back, leave the screen its own photo.
            details.findViewById(R.id.likesCounter).performClick();
            waitUntil(details::isUserListVisible);
            details.onBackPressed();
            ((Spanned) desc.getText()).getSpans(0, desc.length(), ClickableSpan.class)[0].onClick(desc);
            // The hashtag span in the description opens its trend.
            TrendActivity again = launch(TrendActivity.class, shadowOf(details).getNextStartedActivity());
            RecyclerView grid2 = (RecyclerView) again.findViewById(R.id.rvUserProfile);
            waitUntil(() -> grid2.findViewHolderForAdapterPosition(1) != null);
            grid2.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivFeedCenter).performClick();
            launch(SelfieDetailsActivity.class, shadowOf(again).getNextStartedActivity()).onBackPressed();
            again.onBackPressed();
            details.findViewById(R.id.btnLike).performClick();
            // The count shows at once, while the backend is polled separately.
            assertEquals("1 Likes", text(((TextSwitcher) details.findViewById(R.id.likesCounter)).getCurrentView()));
            waitUntil(() -> likedBy(shownId).length() == 1 && get("UserPhoto", shownId).optInt("likeCount") == 1);
            // The wall photo at the same position received nothing.
            assertEquals(0, get("UserPhoto", wallId).optInt("likeCount"));
            assertEquals(0, likedBy(wallId).length());

            // Rotated, both screens show their photo and trend again.
            detailsScreen.recreate();
            assertEquals("Second #" + tag, text(detailsScreen.get().findViewById(R.id.txtDesc)));
            trendScreen.recreate();
            assertEquals("#" + tag, trendScreen.get().getSupportActionBar().getTitle());
        } finally {
            // The wall is reset even when the test fails.
            wallShows(null);
        }
    }
}
