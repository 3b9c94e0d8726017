package com.galvizo.surveyrewards;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.galvizo.surveyrewards.feed.OfferFeed;
import com.galvizo.surveyrewards.model.BatuwaConfig;
import com.parse.ParseConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The offers tab pages through the cloud offer wall; the welcome messages show once. */
public class OffersTest extends AppTest {
    static final String INSTALL_BONUS = "Welcome! You have received your install bonus of free Likes.";

    /**
     * Opens the main screen as the launcher leaves it for a returning user: Parse Config fetched,
     * phone state granted (else its request is the screen's first started activity). OfferFeed is
     * a process-wide singleton: a request an earlier test left in flight would drop this screen's.
     */
    static POKKTLaunchActivity openMainScreen() throws Exception {
        // Without this grant, the permission request would be the first activity the screen
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Field feed = OfferFeed.class.getDeclaredField("_instance");
        feed.setAccessible(true);
        // Clearing the singleton makes the next getInstance build a fresh feed with nothing in
        // flight.
        feed.set(null, null);
        BatuwaConfig.getInstance(RuntimeEnvironment.getApplication()).setCurrentConfig(ParseConfig.get());
        return launch(POKKTLaunchActivity.class, new Intent(RuntimeEnvironment.getApplication(), POKKTLaunchActivity.class));
    }

    @Test
    public void offerWallFailureReachesTheListener() throws Exception {
        login(0);
        ExtrasTest.endSession();
        AtomicReference<Object[]> answer = new AtomicReference<>();
        OfferFeed.getInstance().updateOfferFeed(ExtrasTest.told(answer), true);
        waitUntil(() -> answer.get() != null);
        assertEquals(true, answer.get()[0]);
    }

    /** The offers tab's list, once its first page is shown and laid out. */
    static RecyclerView offersList(POKKTLaunchActivity screen) throws Exception {
        Fragment tab = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof FeaturedOffersFragment) tab = f;
        final RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.rvFeed);
        waitUntil(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    static String rowTitle(RecyclerView list, int position) throws Exception {
        // A row is bound only once it is on screen; findViewHolderForAdapterPosition returns null
        // for rows that are not.
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void offersTabPagesByTenUntilNoMoreOffersAndPullToRefreshStartsOver() throws Exception {
        login(0);
        seedOffers(12);
        final RecyclerView list = offersList(openMainScreen());
        // With 12 offers, page 1 holds the first 10.
        assertEquals("10 offers and Paginate's loading row", 11, list.getAdapter().getItemCount());
        assertEquals("Offer 1", rowTitle(list, 0));

        // Scrolling to the loading row fetches page 2; the next page is NO_MORE_OFFERS: the row goes.
        list.scrollToPosition(10);
        // 12 offers leave no loading row, so the adapter count equals the offer count.
        waitUntil(() -> OfferFeed.getInstance().getCount() == 12 && list.getAdapter().getItemCount() == 12);
        assertTrue("stays where the user scrolled", ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        assertEquals("Offer 12", rowTitle(list, 11));

        // Pull to refresh at the top: page 1 again with a new offer, and paging resumes.
        create("Offers", json("offerId", "offer0", "line1", "Offer 0", "type", "app_download", "payout", 10));
        assertEquals("Offer 1", rowTitle(list, 0));
        // The refresh listener is private to SwipeRefreshLayout, so it is read by reflection and
        // called as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getParent())).onRefresh();
        // With 13 offers, a refresh holds only page 1 again: 10 offers plus the loading row.
        waitUntil(() -> OfferFeed.getInstance().getCount() == 10 && list.getAdapter().getItemCount() == 11);
        assertEquals("Offer 0", rowTitle(list, 0));
        assertFalse(((SwipeRefreshLayout) list.getParent()).isRefreshing());
    }

    @Test
    public void installBonusThenLaunchMessageEachShowOnce() throws Exception {
        BatuwaConfig config = BatuwaConfig.getInstance(RuntimeEnvironment.getApplication());
        // Both flags are cleared so this run starts as a user who has seen neither message.
        config.setShowInstallBonusMessage(false);
        config.setLaunchMessageDisplayed(false);
        login(0);
        seedOffers(2);
        String launchMessage = ParseConfig.get().getString("launch_message");

        // First visit of a new user: the install bonus (likes) message, not the launch message.
        final POKKTLaunchActivity first = openMainScreen();
        offersList(first);
        waitUntil(() -> findText(first, INSTALL_BONUS) != null);
        assertNull(findText(first, launchMessage));

        final POKKTLaunchActivity second = openMainScreen();
        offersList(second);
        waitUntil(() -> findText(second, launchMessage) != null);
        assertNull(findText(second, INSTALL_BONUS));

        POKKTLaunchActivity third = openMainScreen();
        offersList(third);
        // Gives any message half a second to appear, so asserting its absence means something.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(findText(third, launchMessage));
        assertNull(findText(third, INSTALL_BONUS));
    }
}
