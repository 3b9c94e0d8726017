/*
 * Shows a user's profile screen, either for the signed-in user or for another user handed over
 * through the static _currentUser field by the second launcher. onCreate caches views, builds the
 * Paginate callbacks, fills the header and starts the reveal animation. When the reveal reports it
 * has finished, onStateChange attaches a FeedAdapter and builds Paginate, whose onLoadMore drives
 * loadMoreRequested to page through the profile owner's photo feed. The fields _isLoadingMore and
 * _hasLoadedAllItems are the state shared between those callbacks and the feed results. On the
 * user's own profile, tapping the photo runs a picker, then loadImageFromURI, then
 * getRealPathFromURI and Glide, and finally saves the bitmap as the profile photo.
 */
package com.galvizo.surveyrewards;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.DrawableCrossFadeFactory;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.paginate.Paginate;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.galvizo.surveyrewards.adapter.UserProfileAdapter;
import com.galvizo.surveyrewards.delegates.TutorialDelegate;
import com.galvizo.surveyrewards.feed.PhotoFeed;
import com.galvizo.surveyrewards.model.BatuwaUser;
import com.galvizo.surveyrewards.model.UserPhoto;
import com.galvizo.surveyrewards.util.Constants;
import com.galvizo.surveyrewards.util.Util;
import com.galvizo.surveyrewards.widget.RevealBackgroundView;

public class UserProfileActivity extends BaseActivity
        implements RevealBackgroundView.OnStateChangeListener, UserProfileAdapter.OnProfileItemClickListener,
        FeedAdapter.OnFeedItemClickListener {

    /**
     * Intent extra key for an int[] screen position; setupRevealBackground reads it as the point
     * the reveal grows from.
     */
    public static final String ARG_REVEAL_START_LOCATION = "reveal_start_location";
    /**
     * Intent extra key for a boolean; when it is true, onCreate opens the photo picker at once,
     * just as tapping the profile photo does.
     */
    public static final String SHOW_PROFILE_PROMPT = "SHOW_PROFILE_PROMPTS";
    /**
     * Profile being viewed, shared by every instance because it is static. Null means the
     * signed-in user, through getCurrentUser. Each launcher overwrites it before startActivity, so
     * the new instance reads the value set by the most recent launch.
     */
    private static BatuwaUser _currentUser;

    private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();

    private static final int USER_OPTIONS_ANIMATION_DELAY = 300;

    /**
     * Opens the signed-in user's own profile by clearing _currentUser. With CLEAR_TOP, if an
     * instance is already in the task, the activities above it are removed.
     */
    public static void startUserProfileFromLocation(int[] startingLocation, boolean showProfilePrompt, Activity startingActivity) {
        _currentUser = null;
        Intent intent = new Intent(startingActivity, UserProfileActivity.class);
        intent.putExtra(ARG_REVEAL_START_LOCATION, startingLocation);
        intent.putExtra(SHOW_PROFILE_PROMPT, showProfilePrompt);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startingActivity.startActivity(intent);
    }

    /**
     * Opens another user's profile by wrapping the ParseUser and storing it statically before the
     * intent is sent, so the new activity can find it in onCreate.
     */
    public static void startUserProfileFromLocation(int[] startingLocation, boolean showProfilePrompt, Activity startingActivity, ParseUser user) {
        _currentUser = BatuwaUser.newInstance(user);
        Log.d("UserProfileActivity", "startUserProfileFromLocation :::  " + _currentUser.getUsername());
        Intent intent = new Intent(startingActivity, UserProfileActivity.class);
        intent.putExtra(ARG_REVEAL_START_LOCATION, startingLocation);
        intent.putExtra(SHOW_PROFILE_PROMPT, showProfilePrompt);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startingActivity.startActivity(intent);
    }

    private RevealBackgroundView vRevealBackground;
    private RecyclerView rvUserProfile;
    private ImageView ivUserProfilePhoto;
    private View vUserDetails;
    private TextView txtDesc, txtName;
    private View vUserProfileRoot;

    /**
     * True until the first feed request completes. It is passed to updatePhotoFeed, so every
     * request made before that first completion is sent with true.
     */
    private boolean _isFreshLaunch = true;
    /**
     * Built only once, by setLoadMoreListener; it stays null until the reveal animation finishes.
     */
    private Paginate _paginate;
    /**
     * _isLoadingMore is set in onLoadMore and cleared in onDataLoaded. _hasLoadedAllItems answers
     * Paginate's hasLoadedAllItems. _isEndlessLoaderActivated stops Paginate from being built
     * twice.
     */
    private boolean _isLoadingMore, _hasLoadedAllItems, _isEndlessLoaderActivated;
    private String TAG = this.getClass().getSimpleName();
    /**
     * Created in onStateChange when the reveal finishes, so any code that runs earlier sees null.
     */
    private FeedAdapter userPhotosAdapter;
    private Paginate.Callbacks _callbacks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("test title tolbar");

        // The callbacks exist from onCreate, but Paginate calls them only after
        // setLoadMoreListener builds it. onLoadMore raises the loading flag before it fetches, so
        // isLoading reports true and Paginate does not ask for a second page at the same time.
        _callbacks = new Paginate.Callbacks() {
            @Override
            public void onLoadMore() {
                _isLoadingMore = true;
                Log.d("BaseFragment", "Load More requested 111");
                loadMoreRequested();
            }

            @Override
            public boolean isLoading() {
                return _isLoadingMore;
            }

            @Override
            public boolean hasLoadedAllItems() {
                return _hasLoadedAllItems;
            }
        };
        // Must run before setupUserProfileGrid and setupRevealBackground, which use the view
        // fields it assigns.
        initView();
        // Only the owner can change the profile photo, so the tap handler is added only on their
        // own profile.
        if (isSelfUserProfile()) {
            findViewById(R.id.ivUserProfilePhoto).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p_View) {
                    Log.d(TAG, "Click Listener on Profile Photo :: " + p_View);
                    updateProfilePhoto(p_View);
                }
            });
        }
        // onResume calls this again, so the photo and counts are also refreshed whenever the
        // screen comes back.
        setData();

        setupUserProfileGrid();
        // The reveal starts on the first pre-draw pass. Until it finishes, onStateChange keeps the
        // list and header hidden.
        setupRevealBackground(savedInstanceState);
        Log.d(TAG, "Show profile photo P  rompt :: " + getIntent().getBooleanExtra(SHOW_PROFILE_PROMPT, false));
        if (getIntent().getBooleanExtra(SHOW_PROFILE_PROMPT, false)) {

            updateProfilePhoto(findViewById(R.id.ivUserProfilePhoto));
        }
    }

    private void setStateForFollow() {
        if (!isSelfUserProfile()) {
            Button btnFollow = (Button) findViewById(R.id.btnFollow);
            findViewById(R.id.btnFollow).setVisibility(View.VISIBLE);

            if (BatuwaUser.getCurrentUser().isFollowingUser(getCurrentUser().getUserinContext())) {
                btnFollow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.btn_following));
                btnFollow.setText("Following");
            } else {
                btnFollow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.btn_not_following));
                btnFollow.setText("Follow");
            }

            ((TextView) findViewById(R.id.noFollowing)).setText(getCurrentUser().getNoOfUserFollowing() + "");
            ((TextView) findViewById(R.id.noFollowers)).setText(getCurrentUser().getNoFollowers() + "");
        }
    }

    /**
     * Caches the views and sets the title and empty-list text from the profile owner. The app bar
     * listener reads the total scroll range lazily on its first callback, after layout. Because
     * the offset is negative while collapsing, the bar counts as fully collapsed when range plus
     * offset is zero, for example range 300 with offset -300.
     */
    public void initView() {
        vRevealBackground = (RevealBackgroundView) findViewById(R.id.vRevealBackground);
        rvUserProfile = (RecyclerView) findViewById(R.id.rvUserProfile);
        ivUserProfilePhoto = (ImageView) findViewById(R.id.ivUserProfilePhoto);
        vUserDetails = findViewById(R.id.vUserDetails);
        vUserProfileRoot = findViewById(R.id.vUserProfileRoot);
        txtDesc = (TextView) findViewById(R.id.txtDesc);

        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                if (scrollRange + verticalOffset == 0) {
                    isShow = true;
                } else if (isShow) {
                    isShow = false;
                }
            }
        });


        // Replaces the placeholder title set in onCreate with "@" followed by the owner's handle.
        getSupportActionBar().setTitle("@" + getCurrentUser().getUserHandle());
        // If anything throws while setting the other user's empty-list message, the exception is
        // dropped and the layout's default text stays.
        try {
            if (!isSelfUserProfile()) {
                ((TextView) findViewById(R.id.emptyMessage)).setText("No Photos to Diplay. " + getCurrentUser().getUserHandle() + " may not have shared any Public photos currently.");
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Runs the same picker as updateProfilePhoto, but passes the chosen URI to showSelectedImage
     * with false instead of saving it as the profile photo.
     */
    public void selectImage() {
        imageSelectionRequested(new IOperationWithInputListener() {
            @Override
            public void onOperationCompleted(boolean p_HadError, Object p_Result) {
                // The result is turned into a URI through toString, and only when no error was
                // reported.
                if (!p_HadError) {
                    showSelectedImage(Uri.parse(p_Result.toString()), false);
                }
            }

            @Override
            public void onBeginOperation() {

            }

            @Override
            public Object getMetaData() {
                return "Select the image to upload using options below";
            }
        });
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume, so the Follow button and counts show current values each
        // time the screen returns to the foreground.
        setStateForFollow();
        setData();
        super.onResume();
    }

    /**
     * Loads the owner's photo and writes the following and follower counts as plain numbers.
     */
    public void setData() {
        loadProfileImage((ImageView) findViewById(R.id.ivUserProfilePhoto));
        Log.d(TAG, "Set STate for Follow :: " + getCurrentUser().getNoOfUserFollowing());
        ((TextView) findViewById(R.id.noFollowing)).setText(getCurrentUser().getNoOfUserFollowing() + "");
        ((TextView) findViewById(R.id.noFollowers)).setText(getCurrentUser().getNoFollowers() + "");
    }

    /**
     * When a stored ParseFile exists, Glide loads it from its URL and caches the transformed
     * result on disk. With no photo, only the owner's own profile shows a tip pointing at the
     * image; another user's view is left unchanged.
     */
    private void loadProfileImage(ImageView image) {
        Log.d("SelfieDetailsActivity", "Load Images :: ");
        ParseFile localFile = getCurrentUser().getProfilePhoto();

        if (localFile != null) {
            GlideDrawableImageViewTarget target = new GlideDrawableImageViewTarget(image);
            Glide.with(this).load(Uri.parse(localFile.getUrl())).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESULT).into(target);
        } else {
            if (isSelfUserProfile()) {
                TutorialDelegate.getInstance(this).showTip(image, "Profile Photo", "Tap here to set your Profile Photo");
            }
        }
    }

    /**
     * photoView is cast to ImageView when the picker returns, so callers must pass the profile
     * ImageView.
     */
    public void updateProfilePhoto(View photoView) {
        imageSelectionRequested(new IOperationWithInputListener() {
            @Override
            public void onOperationCompleted(boolean p_HadError, Object p_Result) {
                if (!p_HadError) {
                    loadImageFromURI(Uri.parse(p_Result.toString()), (ImageView) photoView);
                }
            }

            @Override
            public void onBeginOperation() {

            }

            @Override
            public Object getMetaData() {
                return "Choose your Profile Photo from Options below";
            }
        });
    }

    private void loadImageFromURI(Uri p_ImageURI, final ImageView imageView) {
        try {
            Log.d("SelfieEditActivity", "p_ImageURI.getAuthority() ::  " + p_ImageURI.getAuthority());
            if (!Util.isStringEmpty(p_ImageURI.getAuthority())) {
                String newPath = getRealPathFromURI(this, p_ImageURI);
                Log.d("SelfieEditActivity", " Converted URI :: " + newPath);
                p_ImageURI = Uri.parse(newPath);
            }

            Glide.with(this)
                    .load(p_ImageURI)
                    .asBitmap()
                    .listener(new RequestListener<Uri, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, Uri model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Uri model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            Log.d(TAG, "On Resource Ready  ::  " + resource);
                            BatuwaUser.getCurrentUser().setProfilePhoto(resource, true);
                            ImageViewTarget<Bitmap> imageViewTarget = (ImageViewTarget<Bitmap>) target;
                            return new DrawableCrossFadeFactory<Drawable>()
                                    .build(isFromMemoryCache, isFirstResource)
                                    .animate(new BitmapDrawable(imageViewTarget.getView().getResources(), resource), imageViewTarget);
                        }


                    })
                    .sizeMultiplier(0.7f)
                    .into(new BitmapImageViewTarget(imageView));
            Log.d("SelfieEditActivity", "Width :: " + imageView.getWidth() + "   --- Height ::  " + imageView.getHeight());
        } catch (Exception p_E) {
            p_E.printStackTrace();
            showMessage("Could not load the selected photo. Please try again.", Constants.MESSAGE_TYPE_ALERT, false);
        }
    }


    public String getRealPathFromURI(Context context, Uri contentUri) {
        String path = contentUri.getPath();
        // Keep the media path between "external/" and the "/ACTUAL" (or "/ORIGINAL") suffix
        int start = path.indexOf("external/");
        int end = path.indexOf("/ACTUAL");
        if (end == -1)
            end = path.indexOf("/ORIGINAL");
        // A plain media URI (content://media/external/images/media/12) has no suffix: its path
        // runs to the end. A URI without "external/" is loaded as it is.
        if (end == -1)
            end = path.length();
        if (start == -1)
            return contentUri.toString();
        path = path.substring(start, end);

        Uri.Builder builder = contentUri.buildUpon();
        builder.scheme(ContentResolver.SCHEME_CONTENT);
        builder.path(path);
        builder.authority(MediaStore.AUTHORITY);
        Uri result = builder.build();

        Log.d("SelfieEditActivity", "New URI :: " + result.toString());
        return result.toString();
    }

    private void setupUserProfileGrid() {
        // Two vertical columns. The gap strategy lets items move between columns to close gaps
        // left when item heights differ.
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        rvUserProfile.setLayoutManager(layoutManager);
        rvUserProfile.setLayoutManager(layoutManager);
    }

    /**
     * On a fresh launch, the reveal starts on the first pre-draw, once the view has its size. The
     * listener removes itself so the animation starts only once, and returning true lets that
     * frame draw. After a state restore, the view jumps straight to its finished frame.
     */
    private void setupRevealBackground(Bundle savedInstanceState) {
        vRevealBackground.setOnStateChangeListener(this);
        if (savedInstanceState == null) {
            final int[] startingLocation = getIntent().getIntArrayExtra(ARG_REVEAL_START_LOCATION);
            vRevealBackground.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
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
    public void onStateChange(int state) {
        // Only the finished state shows the content; every other state keeps the toolbar, list and
        // header invisible so only the reveal is seen.
        if (RevealBackgroundView.STATE_FINISHED == state) {
            rvUserProfile.setVisibility(View.VISIBLE);
            vUserProfileRoot.setVisibility(View.VISIBLE);
            findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
            // A new adapter is created on each finished callback, but Paginate is built only once,
            // guarded both here and by _isEndlessLoaderActivated.
            userPhotosAdapter = new FeedAdapter(this, isSelfUserProfile(), true, true);
            userPhotosAdapter.setOnFeedItemClickListener(this);
            rvUserProfile.setAdapter(userPhotosAdapter);
            if (_paginate == null) {
                // Feed pages are requested only through Paginate's onLoadMore, so nothing loads
                // until this point.
                setLoadMoreListener();
            }
            animateUserProfileHeader();

        } else {
            findViewById(R.id.toolbar).setVisibility(View.INVISIBLE);
            rvUserProfile.setVisibility(View.INVISIBLE);
            vUserProfileRoot.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each view starts shifted up by its own height and slides to zero over 300 ms. The toolbar
     * and root start together, the photo 100 ms later and the details 200 ms later, giving a
     * staggered drop. It runs after the reveal, when the heights are measured.
     */
    private void animateUserProfileHeader() {
        View toolbar = findViewById(R.id.toolbar);
        toolbar.setTranslationY(-toolbar.getHeight());
        vUserProfileRoot.setTranslationY(-vUserProfileRoot.getHeight());
        ivUserProfilePhoto.setTranslationY(-ivUserProfilePhoto.getHeight());
        vUserDetails.setTranslationY(-vUserDetails.getHeight());

        toolbar.animate().translationY(0).setDuration(300).setInterpolator(INTERPOLATOR);
        vUserProfileRoot.animate().translationY(0).setDuration(300).setInterpolator(INTERPOLATOR);

        ivUserProfilePhoto.animate()
                .translationY(0)
                .setDuration(300)
                .setStartDelay(100)
                .setInterpolator(INTERPOLATOR);

        vUserDetails.animate()
                .translationY(0)
                .setDuration(300)
                .setStartDelay(200)
                .setInterpolator(INTERPOLATOR);
    }

    /**
     * ItemSelection Handling Methods
     **/

    @Override
    public void onLikeClick(final Object metaData) {
        // A like first needs a user handle, through ensureUserHandle. After that, a quota of zero
        // or less shows a dialog instead of passing the like to the adapter.
        ensureUserHandle(new IOperationListener() {
            @Override
            public void onOperationCompleted(boolean p_HadError, Object p_Result) {
                if (BatuwaUser.getCurrentUser().getLikeQuota() <= 0) {
                    BatwaApplication.getApplication().showDialog(UserProfileActivity.this, "No Likes. Please complete a few offers to earn more likes", "Info");
                } else {
                    userPhotosAdapter.likeRequested(metaData);
                }
            }

            @Override
            public void onBeginOperation() {

            }
        });

    }


    @Override
    public void onDeletePhoto(final UserPhoto photo) {
        // The list is redrawn when the delete callback returns, whether or not it reported an
        // error.
        deletePhoto(photo, new IOperationListener() {
            @Override
            public void onOperationCompleted(boolean p_HadError, Object p_Result) {
                userPhotosAdapter.notifyDataSetChanged();

            }

            @Override
            public void onBeginOperation() {

            }
        });
    }

    @Override
    public void onPromoteClick(final UserPhoto photo) {
        shareSelfieLink(photo);
    }

    @Override
    public void onThumbnailClick(int position, UserPhoto photo) {

        // Details open on the owner's own feed at the tapped position, so their list matches this
        // grid.
        SelfieDetailsActivity.showSelfieDetails(getCurrentUser().getPhotoFeed(), position, this);
    }

    @Override
    public void onProfileClick(View view, UserPhoto photo) {

    }

    @Override
    public void onCommentsClick(View view, int position) {

    }

    @Override
    public void onReportPhotoClick(View view, int position) {

    }


    @Override
    public void onUserListRequested(UserPhoto userPhoto) {
        displayUserLikedList(userPhoto);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // When isUserListVisible reports that a user list is showing, Up closes that list
                // from the back stack instead of leaving the screen.
                if (isUserListVisible()) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Stores the flag for Paginate's hasLoadedAllItems callback and, once Paginate exists, tells
     * it whether more data remains so it can show or drop its loading row.
     */
    public void setHasLoadedAllItems(boolean hasLoadedAll) {
        Log.d("BaseFragment", "setHasLoadedAllItems :: " + hasLoadedAll);
        _hasLoadedAllItems = hasLoadedAll;
        if (_paginate != null) {
            _paginate.setHasMoreDataToLoad(!hasLoadedAll);
        }
    }


    /**
     * Clearing the flag lets Paginate ask for the next page.
     */
    protected void onDataLoaded() {
        _isLoadingMore = false;
    }

    protected RecyclerView getFeedContainer() {
        Log.d("BaseFragment", "OfferFeed Container ::::::::::::: ::: " + findViewById(R.id.rvFeed));
        return (RecyclerView) findViewById(R.id.rvUserProfile);
    }

    /**
     * Paginate requests a load when the list scrolls within 2 items of its end and shows a loading
     * row while it waits.
     */
    protected void setLoadMoreListener() {
        if (!_isEndlessLoaderActivated) {
            _paginate = Paginate.with(getFeedContainer(), _callbacks)
                    .setLoadingTriggerThreshold(2)
                    .addLoadingListItem(true)
                    .build();
            _isEndlessLoaderActivated = true;
        }
    }

    /**
     * Fetches the next page of the owner's feed. On success, the adapter is given the whole feed
     * again and redrawn, and the loading flag is cleared. A "NO_MORE_PHOTOS" error marks
     * everything as loaded and shows the empty message if the feed has no photos. For any other
     * error, _isLoadingMore stays true, so isLoading keeps reporting a load in progress.
     */
    private void loadMoreRequested() {
        getCurrentUser().getPhotoFeed().updatePhotoFeed(new IOperationListener() {
            @Override
            public void onOperationCompleted(boolean p_HadError, Object p_Result) {
                _isFreshLaunch = false;
                Log.d(TAG, "Get Selfies Operation Competed : " + getCurrentUser().getPhotoFeed().getCount() + "  --  " + p_Result);
                if (!p_HadError) {
                    Log.d(TAG, "isSelfUserProfile() ::  " + isSelfUserProfile());
                    if (getCurrentUser() != null) {
                        userPhotosAdapter.setData(getCurrentUser().getPhotoFeed());
                    } else {
                        userPhotosAdapter.setData(PhotoFeed.getWallFeed());
                    }
                    userPhotosAdapter.notifyDataSetChanged();

                    onDataLoaded();
                } else {
                    if (p_Result.equals("NO_MORE_PHOTOS")) {
                        if (getCurrentUser().getPhotoFeed().getCount() == 0) {
                            findViewById(R.id.emptyMessage).setVisibility(View.VISIBLE);
                        }

                        setHasLoadedAllItems(true);
                    }

                }
            }

            @Override
            public void onBeginOperation() {

            }
        }, _isFreshLaunch);
    }


    /**
     * Falls back to the signed-in user whenever no other user was passed to the launcher.
     */
    private BatuwaUser getCurrentUser() {
        Log.d(TAG, "Get Current User :::  " + _currentUser);
        return (_currentUser == null) ? BatuwaUser.getCurrentUser() : _currentUser;
    }

    /**
     * Compares usernames, so the fallback in getCurrentUser always counts as the user's own
     * profile.
     */
    private boolean isSelfUserProfile() {
        if (getCurrentUser().getUsername().equals(BatuwaUser.getCurrentUser().getUsername())) {
            return true;
        }
        return false;
    }

    @Override
    protected void requestedPermissionDenied(int p_RequestCode) {

    }

    @Override
    protected void requestedPermissionGranted(int p_RequestCode) {
        // Granted permissions go to the base handling; denied ones are ignored by the empty
        // override above.
        super.requestedPermissionGranted(p_RequestCode);
    }

    @Override
    protected CoordinatorLayout getCoordinatorLayout() {
        return (CoordinatorLayout) findViewById(R.id.content);
    }

    @Override
    protected Snackbar getPhotoUploadMessage() {
        return null;
    }

    /**
     * Toggles following: it follows when the signed-in user does not yet follow this user and
     * unfollows otherwise, then redraws the button and counts. It reads _currentUser directly;
     * only setStateForFollow makes the button visible, and only on another user's profile.
     */
    public void followBtnClicked(View view) {
        Log.d(TAG, "Follow BTN Clicked ::  " + BatuwaUser.getCurrentUser().isFollowingUser(_currentUser.getUserinContext()));
        if (!(BatuwaUser.getCurrentUser().isFollowingUser(_currentUser.getUserinContext()))) {
            BatuwaUser.getCurrentUser().followUser(_currentUser);
        } else {
            BatuwaUser.getCurrentUser().unFollowUser(_currentUser);
        }

        setStateForFollow();
    }

    public void showUsersFollowing(View view) {
        // The following list opens only when the count is above zero.
        if (getCurrentUser().getNoOfUserFollowing() > 0)
            showFollowing(getCurrentUser());
    }

    public void showFollowers(View view) {
        // Calls the showFollowers overload that takes a BatuwaUser, and only when the owner has at
        // least one follower.
        if (getCurrentUser().getNoFollowers() > 0)
            showFollowers(getCurrentUser());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getScreenName() {
        // The screen name is the class's simple name, the same value as TAG.
        return TAG;
    }


    @Override
    protected void onEventGenerated(int eventType) {

    }

    @Override
    protected void onLocalBroadcastReceived(Intent intent) {

    }

}
