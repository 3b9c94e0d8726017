/*
 * Shows a paged two-column grid of photos from either a trend feed, when arguments are given, or
 * the shared wall feed. Taps on items are passed to the hosting activity. The first load happens
 * when the tab is marked displayed and the adapter is empty. loadMoreRequested fetches later pages
 * and refreshRequested starts over. All of these go through getSelfieWall, which asks the feed to
 * update and on success hands the same feed object to FeedAdapter. Paging stops when the feed
 * reports "NO_MORE_PHOTOS". Report and thumbnail taps look photos up in that feed, so their
 * positions refer to the feed's order.
 */
package com.galvizo.surveyrewards;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.paginate.recycler.LoadingListItemCreator;
import com.parse.ParseUser;
import com.galvizo.surveyrewards.delegates.TutorialDelegate;
import com.galvizo.surveyrewards.feed.PhotoFeed;
import com.galvizo.surveyrewards.model.BatuwaConfig;
import com.galvizo.surveyrewards.model.BatuwaUser;
import com.galvizo.surveyrewards.model.UserPhoto;

public class SelfieFeedFragment extends BaseFragment implements FeedAdapter.OnFeedItemClickListener {

    public static final String TAG = "SelfieFeedFragment";

    /**
     * Chosen once in onCreateView. It is read through getFeed for every load and every item
     * lookup.
     */
    private PhotoFeed _currentFeed;
    private FeedAdapter feedAdapter;
    private ImageButton btnCreate;
    private boolean loading = true;

    ProgressDialog progressDialog;
    private int pastVisiblesItems, visibleItemCount, totalItemCount;

    protected BottomSheetLayout bottomSheetLayout;

    final int FB_LOGIN = 1010;

    private int PICK_IMAGE_REQUEST = 1, CAPTURE_IMAGE_REQUEST = 2, INTENT_REQUEST_GET_IMAGES = 3;
    private Uri cameraImageUri = null;
    private ImageView selectedImage;
    private SwipeRefreshLayout _refreshLayout;


    public SelfieFeedFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_selfie_feed, container, false);

        Bundle bundle = getArguments();

        // With arguments, a trend feed is built from "trend" and the button shows "wall_message".
        // Without arguments, the shared wall feed and the configured wall message are used.
        if (bundle != null) {
            _currentFeed = PhotoFeed.newTrendFeed(bundle.getString("trend"));
            String trendMessage = bundle.getString("wall_message");
            ((Button) v.findViewById(R.id.btn)).setText(trendMessage);
        } else {
            _currentFeed = PhotoFeed.getWallFeed();
            ((Button) v.findViewById(R.id.btn)).setText(BatuwaConfig.getInstance(getActivity()).getSelfieWallMessage());
        }

        // The bottom sheet is looked up in the activity's layout, not in this fragment's view.
        bottomSheetLayout = (BottomSheetLayout) getActivity().findViewById(R.id.bottomSheet);

        return v;
    }

    private PhotoFeed getFeed() {
        return _currentFeed;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ImageButton createButton = (ImageButton) getView().findViewById(R.id.btnCreate);
        IconicsDrawable iconicsDrawable = new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_camera)
                .color(Color.WHITE).sizeDp(24);
        createButton.setImageDrawable(iconicsDrawable);
        // The refresh indicator is shown before any request; it is cleared when a load in
        // getSelfieWall ends.
        setRefreshing(true);
        setupFeed();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * An existing adapter is kept, so loaded items survive the view being recreated. The click
     * listener and the container are rebound on every call.
     */
    private void init() {
        if (feedAdapter == null) {
            feedAdapter = new FeedAdapter(getActivity(), false, false, false);
        }

        feedAdapter.setOnFeedItemClickListener(this);
        try {
            // Any exception while attaching is ignored, and the adapter is simply left unattached.
            getFeedContainer().setAdapter(feedAdapter);
        } catch (Exception e) {

        }
    }

    @Override
    public void onUserListRequested(UserPhoto p_Photo) {

        ((BaseActivity) getActivity()).displayUserLikedList(p_Photo);
    }

    synchronized protected void launchTutorial() {

        try {
            TutorialDelegate tutorialDelegate = TutorialDelegate.getInstance((BaseActivity) getActivity());
            tutorialDelegate.showTip(getView().findViewById(R.id.btnCreate), "Upload Selfies", "Tap here to start uploading your photos");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public LoadingListItemCreator getListItemCreator() {
        // The adapter also builds the loading row that pagination shows at the end of the list.
        return feedAdapter;
    }

    /**
     * isRefreshingList is passed through to the feed. It is true from refreshRequested and
     * setIsDisplayed, and false from loadMoreRequested.
     */
    public void getSelfieWall(final boolean isRefreshingList) {

        Log.d("SelfieFeedFragment", "Get Selfie Wall :: ");

        try {
            getFeed().updatePhotoFeed(new IOperationListener() {

                @Override
                public void onOperationCompleted(boolean p_OperationError, Object p_Result) {
                    Log.d("SelfieFeedFragment", "Get Selfie Wall :: p_OperationError  :: " + p_OperationError);

                    // An error whose result reads "NO_MORE_PHOTOS" marks the end of paging; other
                    // errors leave paging enabled. Either way the refresh indicator is cleared.
                    if (p_OperationError) {
                        setRefreshing(false);
                        // On error, p_Result must be non-null because toString is called on it.
                        if (p_Result.toString().equals("NO_MORE_PHOTOS")) {
                            setHasLoadedAllItems(true);

                        }
                    } else {

                        // The adapter gets the whole feed object, not a copy, so later pages show
                        // up through the same reference.
                        SelfieFeedFragment.this.feedAdapter.setData(getFeed());
                        setRefreshing(false);
                        startContentAnimation();
                    }
                    // The tutorial tip and onDataLoaded run after every load, whether it failed or
                    // not.
                    launchTutorial();
                    onDataLoaded();
                }

                @Override
                public void onBeginOperation() {

                }
            }, isRefreshingList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDeleteDialog(String message) {

        progressDialog = new ProgressDialog(this.getActivity());
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void hideDeleteDialog() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    private void startContentAnimation() {

        if (feedAdapter != null) {
            feedAdapter.updateItems(true);
        }
    }

    private void setupFeed() {
        // Two vertical columns. Moving items between spans lets the grid close gaps left by items
        // of different heights.
        StaggeredGridLayoutManager mRecyclerViewLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerViewLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        getFeedContainer().setLayoutManager(mRecyclerViewLayoutManager);

        init();
    }

    @Override
    public void onResume() {
        // Rebinds every item, so changes made to the feed while the fragment was paused are shown.
        if (feedAdapter != null)
            feedAdapter.notifyDataSetChanged();

        super.onResume();
    }

    @Override
    public void onLikeClick(final Object p_Meta) {
        ((BaseActivity) getActivity()).ensureUserHandle(new IOperationListener() {
            @Override
            public void onOperationCompleted(boolean p_OperationError, Object p_Result) {

                BatuwaUser user = BatuwaUser.getCurrentUser();
                // The callback runs whatever p_OperationError is. A like is only sent when the
                // quota is above zero; with a quota of 0, the dialog is shown instead.
                if (user.getLikeQuota() <= 0) {
                    BatwaApplication.getApplication().showDialog(getActivity(), "No Likes. Please complete a few offers to earn more likes", "Info");
                } else {
                    SelfieFeedFragment.this.feedAdapter.likeRequested(p_Meta);

                    ((POKKTLaunchActivity) getActivity()).setDisplayForWallet();
                }
            }

            @Override
            public void onBeginOperation() {

            }
        });
    }

    @Override
    public void onCommentsClick(View p_View, int p_Position) {

    }

    @Override
    public void onReportPhotoClick(View p_View, int p_Position) {

        // p_Position indexes the feed, so it has to match the adapter's order, which setData takes
        // from the same feed.
        UserPhoto photo = getFeed().getUserPhoto(p_Position);
        ((BaseActivity) getActivity()).reportPhoto(photo);
    }

    @Override
    public void onProfileClick(final View p_View, UserPhoto userPhoto) {

        Log.d(TAG, "On Profile Click :: " + userPhoto.getUsername());

        userPhoto.getAuthor(new IOperationListener() {
            @Override
            public void onOperationCompleted(boolean p_OperationError, Object p_Result) {
                ((BaseActivity) getActivity()).showUserProfileScreen(p_View, false, (ParseUser) p_Result);
            }

            @Override
            public void onBeginOperation() {

            }
        });
    }

    @Override
    public void onPromoteClick(UserPhoto p_Photo) {
        ((BaseActivity) getActivity()).shareSelfieLink(p_Photo);
    }

    @Override
    public void onThumbnailClick(int position, UserPhoto userPhoto) {
        // The whole feed and the tapped position are passed, so the details screen can open at
        // that photo.
        SelfieDetailsActivity.showSelfieDetails(getFeed(), position, getActivity());
    }

    @Override
    public void onDeletePhoto(UserPhoto p_Photo) {

    }

    @Override
    public void setIsDisplayed(boolean isDisplayed) {
        Log.d("SelfieFeedFragment", "Is Displayed :::: " + isDisplayed);
        super.setIsDisplayed(isDisplayed);

        // Loads the first page the first time the tab is shown, or again if an earlier load left
        // no items. Every call also sends a screen view to the analytics tracker.
        if (feedAdapter == null) {
            init();
            getSelfieWall(true);
        } else if (feedAdapter.getItemCount() == 0) {

            getSelfieWall(true);
        }
        BatwaApplication.getApplication().getDefaultTracker().setScreenName("MainActivity::SelfieTab");
        BatwaApplication.getApplication().getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void refreshRequested() {
        // The adapter is readied for a fresh first page and paging is re-enabled before the
        // reload. Without that, an earlier "NO_MORE_PHOTOS" would keep blocking further pages.
        SelfieFeedFragment.this.feedAdapter.prepareForRefreshedLot();
        setHasLoadedAllItems(false);
        getSelfieWall(true);
    }

    @Override
    public void loadMoreRequested() {
        getSelfieWall(false);
    }

    @Override
    public void onMessageReceived(String message, Bundle data) {

        // Messages other than OP_IMAGE_SELECTED are only logged. The chosen image is shown for
        // posting to the wall.
        Log.d("SelfieFeedFragment", "On Message Received :: " + message);
        // This message carries an image URI under "data" to be shown for posting on the wall.
        if (message.equals(String.valueOf(IOperationIDs.OP_IMAGE_SELECTED))) {
            ((BaseActivity) getActivity()).showSelectedImage(Uri.parse(data.getString("data")), null, UserPhoto.TARGET_TYPE_WALL, null);
        }
    }

}
