/*
 * Shows a two-column staggered grid of photos for one trend, revealed by a circular animation and
 * filled page by page. The trend comes from the intent or, for a notification launch, from the
 * notification's object id. It is kept in a static field that getFeed reads to build the feed once
 * per screen. When the reveal finishes, a feed adapter is attached and Paginate is wired to the
 * grid, and each load-more request asks the feed for more photos and pushes them into the adapter.
 * Item clicks go to base-class helpers for likes, deletion, sharing and liker lists.
 */
package com.galvizo.surveyrewards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.paginate.Paginate;
import com.galvizo.surveyrewards.adapter.UserProfileAdapter;
import com.galvizo.surveyrewards.feed.PhotoFeed;
import com.galvizo.surveyrewards.model.BatuwaUser;
import com.galvizo.surveyrewards.model.NotificationData;
import com.galvizo.surveyrewards.model.UserPhoto;
import com.galvizo.surveyrewards.widget.RevealBackgroundView;

import java.io.Serializable;

public class TrendActivity extends BaseActivity implements RevealBackgroundView.OnStateChangeListener,
        UserProfileAdapter.OnProfileItemClickListener, FeedAdapter.OnFeedItemClickListener {

    /**
     * Simple class name, used as the log tag and also returned as the screen name.
     */
    private String TAG = getClass().getSimpleName();
    private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();

    public static final String ARG_REVEAL_START_LOCATION = "reveal_start_location";

    private static final int USER_OPTIONS_ANIMATION_DELAY = 300;

    private RecyclerView rvUserProfile;
    private RevealBackgroundView vRevealBackground;
    private   FeedAdapter userPhotosAdapter;
    public static final String SHOW_PROFILE_PROMPT = "SHOW_PROFILE_PROMPTS";
    private static BatuwaUser _currentUser;
    private PhotoFeed _currentFeed;
    /**
     * Static, so every instance of this screen shares it: set when launching, read again from the
     * intent in onCreate and cleared on back press.
     */
    private static String _trend;
    /**
     * True only when the intent carried notification data; back press then shows the offer wall.
     */
    private boolean _deepLinkedRequest;

    /**
     * The trend goes in the intent as well as the static field, so a screen recreated after the
     * field was cleared or overwritten (another trend's back press, process death) reads its own
     * trend again.
     */
    public static void startTrendFromLocation(int[] startingLocation, Activity startingActivity, String trend) {
        _trend = trend;

        Log.d( "TrendActivity", "startTrendFromLocation :::  " + startingActivity);

        Intent intent = new Intent(startingActivity, TrendActivity.class);
        intent.putExtra( ARG_REVEAL_START_LOCATION, startingLocation);
        intent.putExtra( "trend", trend);
        startingActivity.startActivity(intent);

    }
    /**
     * Reads the "trend" extra first, then lets a "notification_data" extra override it with the
     * notification's object id, so a notification launch needs no trend extra.
     */
    private void checkIntentForData()
    {
        Intent intent = getIntent();
        _trend = intent.getStringExtra( "trend");

        Serializable data = getIntent().getSerializableExtra( "notification_data");
        Log.d( TAG, "Data ::  " + data);
        if(data != null)
        {
            _trend = ((NotificationData)data).getObjectId();
            _deepLinkedRequest = true;

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trends);

        // Must run before the toolbar is set up, because the title is the trend read here.
        checkIntentForData();


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(_trend);

        // Paginate polls isLoading and hasLoadedAllItems to decide whether to fire onLoadMore;
        // setting _isLoadingMore before loading blocks repeat triggers until onDataLoaded clears
        // it.
        _callbacks = new Paginate.Callbacks() {
            @Override public void onLoadMore() {
                _isLoadingMore = true;
                Log.d("BaseFragment", "Load More requested 111");
                loadMoreRequested();
            }
            @Override public boolean isLoading() {
                return _isLoadingMore;
            }

            @Override
            public boolean hasLoadedAllItems() {
                return _hasLoadedAllItems;
            }
        };
        // The views must be looked up before the grid and the reveal are set up, since both use
        // them.
        initView();
        setupUserProfileGrid();
        setupRevealBackground(savedInstanceState);

        Log.d( TAG, "Show profile photo Prompt :: " + getIntent().getBooleanExtra(SHOW_PROFILE_PROMPT, false));

    }
    public void initView()
    {
        vRevealBackground = (RevealBackgroundView) findViewById(R.id.vRevealBackground);
        rvUserProfile = (RecyclerView) findViewById(R.id.rvUserProfile);
    }
    @Override
    protected void onResume() {
        super.onResume();

    }
    /**
     * Keeps the part of the URI path from "external/" up to "/ACTUAL", or up to "/ORIGINAL" when
     * "/ACTUAL" is absent, and rebuilds it as a content URI with authority "media"; a path like
     * /x/external/images/media/5/ACTUAL keeps external/images/media/5.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {

        String path = contentUri.getPath();
        int index = path.indexOf( "external/");
        int index2 = path.indexOf( "/ACTUAL");
        int index3 = path.indexOf( "/ORIGINAL");
        if(index2 == -1)
            index2 = index3;
        path = path.substring( index, index2);


        Uri.Builder builder = contentUri.buildUpon();
        builder.scheme( "content");
        builder.path(path);
        builder.authority("media");

        Uri newuri = builder.build();
        Log.d("SelfieEditActivity", "New URI :: " + newuri.toString());
        return newuri.toString();
    }
    private void setupUserProfileGrid() {
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // Moving items between spans lets the grid close gaps left by photos of different heights.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        rvUserProfile.setLayoutManager(layoutManager);

        rvUserProfile.setLayoutManager(layoutManager);
    }


    private void setupRevealBackground(Bundle savedInstanceState) {
        vRevealBackground.setOnStateChangeListener(this);
        // Only a fresh launch plays the reveal; a recreated screen jumps straight to the finished
        // frame.
        if (savedInstanceState == null) {
            int[] location = getIntent().getIntArrayExtra(ARG_REVEAL_START_LOCATION);
            // Falls back to {0, 1} when the launching intent carried no start location.
            if(location == null)
                location = new int[]{0, 1};
            final int[] startingLocation = location;
            // Waits for the first pre-draw so the view has been measured before the animation
            // starts; the listener removes itself so the reveal starts only once.
            vRevealBackground.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    vRevealBackground.getViewTreeObserver().removeOnPreDrawListener(this);
                    vRevealBackground.startFromLocation(startingLocation);
                    return true;
                }
            });
        } else {
            vRevealBackground.setToFinishedFrame();

        }

    }




    @Override
    public void onBackPressed() {
        Log.d( TAG, "");
        // Clears the shared trend so a later screen does not pick it up.
        _trend = null;
        // For a notification launch the offer wall is shown before this screen closes.
        if(_deepLinkedRequest)
        {
            showOfferWall();
        }
        super.onBackPressed();
        finish();
    }
    @Override
    public void onStateChange(int state) {

        // A new adapter is attached each time the reveal finishes, but Paginate is built only
        // once, guarded here by the null check and in setLoadMoreListener by the activation flag.
        if (RevealBackgroundView.STATE_FINISHED == state) {
            rvUserProfile.setVisibility(View.VISIBLE);
            userPhotosAdapter = new FeedAdapter(this, false, true, false);
            userPhotosAdapter.setOnFeedItemClickListener(this);
            rvUserProfile.setAdapter(userPhotosAdapter);
            if(_paginate == null)
                setLoadMoreListener();
        } else {
            rvUserProfile.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onProfileClick(View view, UserPhoto selfie) {
    }

    @Override
    public void onThumbnailClick(int position, UserPhoto inputSelfie) {
         // Passes the same cached feed the grid was filled from, together with the tapped
         // position.
         SelfieDetailsActivity.showSelfieDetails( getFeed(), position, this);
    }

    private PhotoFeed getFeed()
    {
        Log.d( TAG, "Get Trend OfferFeed ::  " + _trend );
        // Created on first use and then reused, so every page is appended to one feed; relies on
        // _trend having been set in onCreate, and keys the feed by the lowercased trend.
        if(_currentFeed == null)
            _currentFeed = PhotoFeed.newTrendFeed(_trend.toLowerCase());
        return _currentFeed;
    }

    @Override
    public void onDeletePhoto(final UserPhoto selfieToDelete) {
        deletePhoto( selfieToDelete, new IOperationListener() {
            @Override
            public void onBeginOperation() {

            }
            @Override
            public void onOperationCompleted(boolean hadError, Object result) {
                // Refreshes the grid whether or not the deletion reported an error.
                userPhotosAdapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onLikeClick(final Object selfie) {

        // Makes sure the user has a handle before liking; the quota is then read from the current
        // user, and at zero or below a dialog is shown instead of sending the like.
        ensureUserHandle(new IOperationListener() {
            @Override
            public void onBeginOperation() {

            }

            @Override
            public void onOperationCompleted(boolean hadError, Object result) {
                BatuwaUser user = BatuwaUser.getCurrentUser();
                if(user.getLikeQuota() <= 0)
                    BatwaApplication.getApplication().showDialog( TrendActivity.this, "No Likes. Please complete a few offers to earn more likes", "Info");
                else
                    userPhotosAdapter.likeRequested(selfie);
            }
        });
    }

    @Override
    public void onUserListRequested( UserPhoto selfie) {
        displayUserLikedList( selfie);
    }


    @Override
    public void onCommentsClick(View v, int position) {
        return;
    }

    @Override
    public void onReportPhotoClick(View v, int position) {
        return;
    }

    @Override
    public void onPromoteClick(UserPhoto selfie) {
        shareSelfieLink( selfie);
    }

    @Override
    protected void onEventGenerated(int eventType) {

    }

    @Override
    protected void onLocalBroadcastReceived(Intent intent) {

    }

    @Override
    protected void requestedPermissionGranted(int requestCode) {
        super.requestedPermissionGranted(requestCode);
    }

    @Override
    protected void requestedPermissionDenied(int requestCode) {

    }

    @Override
    protected Snackbar getPhotoUploadMessage() {
        return null;
    }

    @Override
    protected CoordinatorLayout getCoordinatorLayout() {
        return (CoordinatorLayout) findViewById( R.id.content);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up first closes an open liker list and only finishes the screen when no list is
            // shown.
            if(isUserListVisible())
            {
                getSupportFragmentManager().popBackStack();
            }
            else {
               finish();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Updates both the flag Paginate polls and Paginate itself, which does not exist yet if the
     * reveal has not finished.
     */
    public void setHasLoadedAllItems(boolean hasLoadedAllItems) {
        Log.d( "BaseFragment", "setHasLoadedAllItems :: " + hasLoadedAllItems);
        _hasLoadedAllItems = hasLoadedAllItems;
        if(_paginate != null)
            _paginate.setHasMoreDataToLoad(!hasLoadedAllItems);
    }

    protected void onDataLoaded()
    {
        _isLoadingMore = false;
    }

    protected RecyclerView getFeedContainer()
    {

        Log.d( "BaseFragment", "OfferFeed Container ::::::::::::: ::: " + findViewById( R.id.rvFeed));

        return (RecyclerView) findViewById(R.id.rvUserProfile);
    }

    protected void setLoadMoreListener()
    {

        if(_isEndlessLoaderActivated == false) {
            // Fires a load when the user scrolls within 2 items of the end, and shows a loading
            // row while a load runs.
            _paginate = Paginate.with(getFeedContainer(), _callbacks)
                    .setLoadingTriggerThreshold(2)
                    .addLoadingListItem(true)
                    .build();

            _isEndlessLoaderActivated = true;
        }
    }
    private boolean _hasLoadedAllItems;
    private boolean _isLoadingMore;
    private Paginate _paginate;

    private Paginate.Callbacks _callbacks;
    private boolean _isEndlessLoaderActivated;
    /**
     * True until the first load completes; passed to updatePhotoFeed so only the first request is
     * marked as fresh.
     */
    private boolean _isFreshLaunch = true;

    private void loadMoreRequested() {
        getFeed().updatePhotoFeed(new IOperationListener() {
            @Override
            public void onBeginOperation() {
            }
            @Override
            public void onOperationCompleted(boolean hadError, Object result) {
                _isFreshLaunch =false;
                Log.d( TAG, "Get Selfies Operation Competed : " + getFeed().getCount() + "  --  " + result);
                // The flag means had error. Without one the adapter is refreshed and loading is
                // cleared. Of the errors only "NO_MORE_PHOTOS" is handled: it ends paging and shows the
                // empty message if nothing was loaded. _isLoadingMore is not reset on that path.
                if(!hadError)
                {
                    userPhotosAdapter.setData( getFeed());
                    userPhotosAdapter.notifyDataSetChanged();
                    onDataLoaded();
                }
                else if(result.equals( "NO_MORE_PHOTOS"))
                {
                    // The empty message appears only when no photo was ever loaded; reaching the
                    // end after some pages keeps the grid as it is.
                    if(getFeed().getCount() == 0)
                        findViewById(R.id.emptyMessage).setVisibility( View.VISIBLE);
                    setHasLoadedAllItems(true);
                }
            }
        }, _isFreshLaunch);

    }
}
