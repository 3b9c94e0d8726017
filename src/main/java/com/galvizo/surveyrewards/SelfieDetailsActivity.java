/*
 * Shows one user photo in detail: the full image, author avatar and handle, a description with
 * tappable hashtags, the like count and a like button. The photo comes from a list container
 * handed over through static fields by showSelfieDetails, or, when the intent carries a
 * notification payload or a data URI, it is fetched by id after login. onCreate reads the intent,
 * binds the views in init, then ensurePhoto delivers the UserPhoto to a callback that fills every
 * view. Liking and like state go through the container when a list position is set, and otherwise
 * through the photo itself or the wall feed.
 */
package com.galvizo.surveyrewards;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.volokh.danylo.hashtaghelper.HashTagHelper;
import com.galvizo.surveyrewards.delegates.ServiceDelegate;
import com.galvizo.surveyrewards.delegates.TutorialDelegate;
import com.galvizo.surveyrewards.feed.PhotoFeed;
import com.galvizo.surveyrewards.model.BatuwaUser;
import com.galvizo.surveyrewards.model.NotificationData;
import com.galvizo.surveyrewards.model.UserPhoto;

import java.io.Serializable;

public class SelfieDetailsActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = SelfieDetailsActivity.class.getSimpleName();

    private static final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    /**
     * A tension of 4 makes the heart's scale overshoot past 1 before settling, which gives the
     * bounce in updateHeartButton.
     */
    private static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4);

    /**
     * These are static so the caller can hand over the list and position without putting them in
     * the intent; each screen keeps its own copy when it is made. onDestroy resets them once the
     * screen is finished, and hands its copy over to the new instance when it is recreated.
     */
    private static IPhotoContainer _photoContainer;
    /**
     * -1 means no list position: switchLikeStatus then likes the photo object itself through the
     * wall feed, and hasUserLikedPhoto reads the photo only for a deep-linked request.
     */
    private static int _photoPosition = -1;

    /**
     * The statics must be set before startActivity, because the new instance copies them in its
     * field initializers when it is constructed. A second call before that construction would
     * overwrite the handoff.
     */
    public static void showSelfieDetails(IPhotoContainer container, int photoPosition, Activity activity) {
        _photoPosition = photoPosition;
        _photoContainer = container;
        activity.startActivity(new Intent(activity, SelfieDetailsActivity.class));
    }

    private ImageView imgProfile;

    private ImageView btnLike;

    private HashTagHelper _textHashTagHelper;

    private String _currentPhotoID;
    private boolean _deepLinkedRequest;

    private UserPhoto _currentPhoto;

    /**
     * Field initializers run when the activity object is built, so each instance captures whatever
     * the statics hold at that moment, including the copy onDestroy leaves when the screen is
     * recreated.
     */
    private IPhotoContainer _container = _photoContainer;
    private int _position = _photoPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_selfie_details);

        // Must run before ensurePhoto, because it sets _deepLinkedRequest and _currentPhotoID,
        // which decide whether the photo is fetched or read from the container.
        checkIntentForData();

        // Must run before ensurePhoto. In the container path the callback runs synchronously
        // inside ensurePhoto and immediately uses imgProfile, btnLike and _textHashTagHelper.
        init();

        ensurePhoto(new IOperationListener() {
            @Override
            public void onBeginOperation() {

            }

            @Override
            public void onOperationCompleted(boolean canceled, Object o) {
                findViewById(R.id.socialBar).setVisibility(View.VISIBLE);
                findViewById(R.id.photoDetails).setVisibility(View.VISIBLE);
                // Hide like button if the photo belongs to the current user.
                _currentPhoto = (UserPhoto) o;
                // The like button is made invisible rather than gone, so the social bar keeps its
                // layout for the author's own photo.
                if (isSelf(_currentPhoto)) {
                    findViewById(R.id.btnLike).setVisibility(View.INVISIBLE);
                }
                TextView tvPhotoMetaData = (TextView) findViewById(R.id.tvPhotoMetaData);
                // Pending approval is checked first, so a photo that is both pending and not
                // approved shows the cyan "Pending Approval" label. Only an approved photo keeps
                // the social bar visible and hides the label.
                if (_currentPhoto.isPendingApproval()) {
                    findViewById(R.id.socialBar).setVisibility(View.GONE);
                    tvPhotoMetaData.setVisibility(View.VISIBLE);
                    tvPhotoMetaData.setText("Pending Approval");
                    tvPhotoMetaData.setBackgroundColor(Color.parseColor("#00ACC1"));
                }
                else if (!_currentPhoto.isApproved()) {
                    findViewById(R.id.socialBar).setVisibility(View.GONE);
                    tvPhotoMetaData.setVisibility(View.VISIBLE);
                    tvPhotoMetaData.setText("Disapproved");
                    tvPhotoMetaData.setBackgroundColor(Color.parseColor("#F44336"));
                }
                else if (_currentPhoto.isApproved()) {
                    findViewById(R.id.socialBar).setVisibility(View.VISIBLE);
                    tvPhotoMetaData.setVisibility(View.INVISIBLE);
                }
                TextView txtName = (TextView) findViewById(R.id.txtUsername);
                txtName.setText(_currentPhoto.getUserHandle());

                TextView txtDesc = (TextView) findViewById(R.id.txtDesc);
                txtDesc.setText(_currentPhoto.getDescription());

                // Not animated, so the counter text is replaced without the switcher's transition.
                updateLikesCounter(false, _currentPhoto.getLikeCount());

                // The palette colour fills the image area and the container while the full image
                // is still loading.
                imgProfile.setBackgroundColor(_currentPhoto.getPaletteColor());
                findViewById(R.id.fragmentContainer).setBackgroundColor(_currentPhoto.getPaletteColor());
                // A bitmap already held by the photo is shown at once. loadImages then replaces it
                // with the decoded photo file.
                if (_currentPhoto.getBitmap() != null) {
                    imgProfile.setScaleType(ImageView.ScaleType.FIT_XY);
                    imgProfile.setImageBitmap(_currentPhoto.getBitmap());
                }
                loadImages(_currentPhoto.getPhotoFile(), imgProfile);

                // Sets the heart icon without animation. It must come after _currentPhoto is
                // assigned, because for a deep-linked photo hasUserLikedPhoto reads it.
                updateHeartButton(false);

                ImageView imgUserProfile = (ImageView) findViewById(R.id.imgUserProfile);
                loadProfileImage(imgUserProfile, _currentPhoto);

                Log.d(TAG, "Has Tags :::: " + _textHashTagHelper.getAllHashTags().size());
                // Reads the hashtags from the description set above through the helper attached in
                // init. The trend tip is shown only when at least one tag is present.
                if (_textHashTagHelper.getAllHashTags().size() != 0) {
                    TutorialDelegate.getInstance(SelfieDetailsActivity.this).showTip(findViewById(R.id.txtDesc), "#Trends", "Tap on the HashTags to view all photos in a Trend");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar is optional in the layout; the up arrow is enabled only when the toolbar
        // exists.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle("");

        imgProfile = (ImageView) findViewById(R.id.imgProfile);
        btnLike = (ImageView) findViewById(R.id.btnLike);

        findViewById(R.id.likesCounter).setOnClickListener(this);
        findViewById(R.id.imgUserProfile).setOnClickListener(this);
        findViewById(R.id.txtUsername).setOnClickListener(this);
        // The social bar and details stay hidden until ensurePhoto delivers the photo, and its
        // callback makes them visible again.
        findViewById(R.id.socialBar).setVisibility(View.GONE);
        findViewById(R.id.photoDetails).setVisibility(View.GONE);

        TextView hashTextView = (TextView) findViewById(R.id.txtDesc);

        // Hashtags are drawn in the theme's primary colour. The listener prefixes the clicked tag
        // with '#' before opening the trend screen anchored on the description.
        _textHashTagHelper = HashTagHelper.Creator.create(ContextCompat.getColor(this, R.color.theme_primary), new HashTagHelper.OnHashTagClickListener() {

            @Override
            public void onHashTagClicked(String hashTag) {
                Log.d(TAG, "Hash Tag clicked ::::   " + hashTag);
                showTrendScreen("#" + hashTag, findViewById(R.id.txtDesc));
            }
        });

        _textHashTagHelper.handle(hashTextView);
    }

    /**
     * The notification_data extra takes precedence, and its object id becomes the photo id.
     * Otherwise the last segment of the data URI is used, so a URI ending in /photos/abc gives
     * "abc". Either case marks the request as deep-linked; with neither, the id stays null and the
     * container is used.
     */
    private boolean checkIntentForData() {
        Intent intent = getIntent();

        Serializable data = getIntent().getSerializableExtra("notification_data");

        Log.d(TAG, "Data ::  " + data);

        if (data != null) {
            _currentPhotoID = ((NotificationData) data).getObjectId();

            _deepLinkedRequest = true;
            return true;
        }
        else if (intent.getData() != null) {
            _currentPhotoID = intent.getData().getLastPathSegment();
            _deepLinkedRequest = true;
            return true;
        }
        return false;
    }

    private void ensurePhoto(final IOperationListener listener) {
        // For a deep-linked photo: show progress, ensure login, then fetch by id. The progress
        // dialog is hidden before the result is checked, so it closes on success and on failure.
        if (_deepLinkedRequest) {
            showProgressDialog("Loading Photo Details. Please Wait...");
            ensureLogin(new IOperationListener() {
                @Override
                public void onBeginOperation() {

                }

                @Override
                public void onOperationCompleted(boolean canceled, Object o) {
                    ServiceDelegate.getInstance().fetchUserPhoto(_currentPhotoID, new IOperationListener() {
                        @Override
                        public void onBeginOperation() {

                        }

                        @Override
                        public void onOperationCompleted(boolean hadError, Object userPhoto) {
                            hideProgressDialog();
                            // A failed fetch shows its message and closes the screen.
                            if (hadError) {
                                Toast.makeText(SelfieDetailsActivity.this, String.valueOf(userPhoto), Toast.LENGTH_LONG).show();
                                finish();
                                return;
                            }
                            listener.onOperationCompleted(false, userPhoto);
                        }
                    });
                }
            });
        }
        else {
            // Synchronous path: reads the photo at _position from the container captured from
            // showSelfieDetails.
            listener.onOperationCompleted(false, _container.getUserPhoto(_position));
        }
    }

    /**
     * A deep-linked photo answers for itself using the current Parse user. A list photo asks its
     * container. With neither, the result is false, so the heart shows as not liked.
     */
    private boolean hasUserLikedPhoto() {

        Log.d(TAG, "Has User Liked Photo :: " + _deepLinkedRequest);

        if (_deepLinkedRequest) {
            return getCurrentPhoto().hasUserLikedPhoto(ParseUser.getCurrentUser());
        }
        else if (_position != -1) {
            return _container.hasUserLikedPhoto(_position);
        }
        return false;
    }

    private UserPhoto getCurrentPhoto() {
        return _currentPhoto;
    }

    /**
     * Exact string comparison of the photo's "username" field with the logged-in user's username.
     */
    private boolean isSelf(UserPhoto currentPhoto) {
        Log.d(TAG, "Selfie Detail ::  " + currentPhoto.getString("username") + " ::: "+ParseUser.getCurrentUser().getUsername());
        if(currentPhoto.getString("username").equals(ParseUser.getCurrentUser().getUsername()))
        {
            return true;
        }
        return false;
    }

    private void updateHeartButton(final boolean animated) {

        // Animated path: a 300 ms rotation from 0 to 360 degrees, followed by a 300 ms scale
        // bounce from 0.2 to 1 on both axes.
        if (animated) {
            AnimatorSet animatorSet = new AnimatorSet();

            ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(btnLike, "rotation", 0f, 360f);
            rotationAnim.setDuration(300);
            rotationAnim.setInterpolator(ACCELERATE_INTERPOLATOR);

            ObjectAnimator bounceAnimX = ObjectAnimator.ofFloat(btnLike, "scaleX", 0.2f, 1f);
            bounceAnimX.setDuration(300);
            bounceAnimX.setInterpolator(OVERSHOOT_INTERPOLATOR);

            ObjectAnimator bounceAnimY = ObjectAnimator.ofFloat(btnLike, "scaleY", 0.2f, 1f);
            bounceAnimY.setDuration(300);
            bounceAnimY.setInterpolator(OVERSHOOT_INTERPOLATOR);
            bounceAnimY.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The icon is swapped when the bounce starts, while the heart is shrunk to
                    // 0.2, so the change is hidden inside the animation.
                    if (hasUserLikedPhoto()) {
                        btnLike.setImageResource(R.drawable.ic_heart_red);
                    }
                    else {
                        btnLike.setImageResource(R.drawable.ic_heart_outline_grey);
                    }
                }
            });

            animatorSet.play(rotationAnim);
            // Both scale animations start together only after the rotation ends, so the whole
            // effect lasts about 600 ms.
            animatorSet.play(bounceAnimX).with(bounceAnimY).after(rotationAnim);

            animatorSet.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                }
            });

            animatorSet.start();
        }
        else {
            if (hasUserLikedPhoto()) {
                btnLike.setImageResource(R.drawable.ic_heart_red);
            }
            else {
                btnLike.setImageResource(R.drawable.ic_heart_outline_grey);
            }
        }
    }

    /**
     * Loads the photo file into the view, showing the loader animation while its data is not yet available.
     */
    private void loadImages(final ParseFile imageFile, final ImageView image) {
        Log.d("SelfieDetailsActivity", "Load Images :: ");
        if (imageFile != null) {
            // Bytes already in memory are set directly. Otherwise the loader animation is started
            // through Glide, and the photo fetch begins only once the loader's drawable is ready.
            if (imageFile.isDataAvailable()) {
                setImageToView(imageFile, image);
            } else {
                ImageView loadImage = (ImageView)findViewById(R.id.loader);
                GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(loadImage);
                Glide.with(this).load(R.raw.loader).listener(new RequestListener<Integer, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        setImageToView(imageFile, image);
                        return false;
                    }
                }).into(imageViewTarget);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    private void setImageToView(ParseFile imageFile, final ImageView image) {
        // The callback receives the photo bytes or an exception. On an exception the view and the
        // loader are left as they are.
        imageFile.getDataInBackground(new GetDataCallback() {
            @Override
            public void done(byte[] bytes, ParseException e) {
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                Log.d("SelfieDetailsActivity", "Load IMages  --- Error  :: " + e);
                if (e == null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    Log.d("SelfieDetailsActivity", "Bitmap :: " + bitmap);
                    // Hiding the loader is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "::::::::::::::::::::::::: Hiding Loader :::::::::::::::::::::::");
                            findViewById(R.id.loader).setVisibility(View.GONE);
                        }
                    });
                    // BitmapFactory returns null for bytes it cannot decode. In that case the
                    // current photo's thumbnail is requested into imgProfile.
                    if (bitmap == null) {
                        loadThumbnail(_currentPhoto.getThumbnail(), imgProfile);
                    }
                    image.requestLayout();
                    image.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * A null thumbnail file does nothing, and a failed fetch leaves the view unchanged.
     */
    private void loadThumbnail(ParseFile imageFile, final ImageView image) {
        Log.d("SelfieDetailsActivity", "Load Images :: ");
        if (imageFile != null) {

            imageFile.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] bytes, ParseException e) {
                    Log.d("SelfieDetailsActivity", "Load IMages  --- Error  :: " + e);
                    if (e == null) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        image.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The up arrow first closes the liked-users list when it is showing, and leaves the
            // screen only otherwise.
            if (isUserListVisible()) {
                getSupportFragmentManager().popBackStack();
            }
            else {
                onBackPressed();
            }
        }

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Public with a View parameter, the form used for an android:onClick handler. It ensures the
     * user has a handle, then checks the like balance. It likes only a photo not yet liked, so a
     * second tap does nothing.
     */
    public void likePhoto(View view) {
        ensureUserHandle(new IOperationListener() {
            @Override
            public void onBeginOperation() {}

            @Override
            public void onOperationCompleted(boolean canceled, Object o) {
                BatuwaUser batuwaUser = BatuwaUser.getCurrentUser();

                if (!batuwaUser.hasLikes()) {
                    BatwaApplication.getApplication().showDialog(SelfieDetailsActivity.this, "No Likes. Please complete a few offers to earn more likes", "Info");
                }
                else if (!hasUserLikedPhoto()) {
                    switchLikeStatus();
                    updateHeartButton(true);
                    // The count is read after switchLikeStatus, so it shows the photo's count as
                    // it stands after that call.
                    updateLikesCounter(true, getCurrentPhoto().getLikeCount());
                }
            }
        });

    }

    private void updateLikesCounter(boolean animated, int likeCount) {
        if (!animated) {
            ((TextSwitcher) findViewById(R.id.likesCounter)).setCurrentText(likeCount + " Likes");
        } else {
            ((TextSwitcher) findViewById(R.id.likesCounter)).setText(likeCount + " Likes");
        }
    }

    public void shareSelfie(View view) {
        shareSelfieLink(getCurrentPhoto());
    }

    private void switchLikeStatus() {

        BatuwaUser batuwaUser = BatuwaUser.getCurrentUser();

        // The like balance is checked again here, so this method is also guarded when called
        // directly.
        if (!batuwaUser.hasLikes()) {
            BatwaApplication.getApplication().showDialog(this, "No Likes. Please complete a few offers to earn more likes", "Info");
        }
        else if (_position != -1) {
            _container.switchLikeStatus(_position);
        } else {
            PhotoFeed.getWallFeed().switchLikeStatus(getCurrentPhoto());
        }
    }

    private void loadProfileImage(final ImageView image, UserPhoto userPhoto) {
        Log.d("SelfieDetailsActivity", "Load Images :: ");
        // A canceled lookup or a null profile file leaves the avatar unchanged. Otherwise Glide
        // loads the file's URL, caching the transformed result on disk.
        userPhoto.getProfilePhoto(new IOperationListener() {
            @Override
            public void onBeginOperation() {

            }

            @Override
            public void onOperationCompleted(boolean canceled, Object o) {
                if (!canceled) {
                    ParseFile profilePhoto = (ParseFile) o;
                    if (profilePhoto != null) {
                        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(image);
                        Glide.with(SelfieDetailsActivity.this).load(Uri.parse(profilePhoto.getUrl())).diskCacheStrategy(DiskCacheStrategy.RESULT).skipMemoryCache(false).into(imageViewTarget);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(final View v) {
        switch(v.getId()) {
            // Tapping the counter lists the users who liked the photo. Tapping the avatar or the
            // handle fetches the author and opens their profile.
            case R.id.likesCounter:
                displayUserLikedList(getCurrentPhoto());
                break;

            case R.id.imgUserProfile:
            case R.id.txtUsername:
                getCurrentPhoto().getAuthor(new IOperationListener() {
                    @Override
                    public void onBeginOperation() {

                    }

                    @Override
                    public void onOperationCompleted(boolean canceled, Object o) {
                        showUserProfileScreen(v, false, (ParseUser) o);
                    }
                });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static handoff once the screen is finished, so no finished activity's list is
        // kept alive; a screen destroyed to be recreated (rotated) leaves its own for its new instance.
        _photoPosition = isFinishing() ? -1 : _position;
        _photoContainer = isFinishing() ? null : _container;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Clears the static container on back. A deep-linked photo opens the offer wall and
        // finishes before the default back handling runs.
        _photoContainer = null;
        if (_deepLinkedRequest) {
            showOfferWall();
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public String getScreenName() {
        // Reports the class's simple name as the screen name.
        return TAG;
    }

    /**
     * The event, permission and broadcast hooks are empty, and the coordinator layout and upload
     * snackbar are null for this screen.
     */
    @Override
    protected void onEventGenerated(int eventId) {

    }

    @Override
    protected void requestedPermissionDenied(int requestCode) {

    }

    @Override
    protected CoordinatorLayout getCoordinatorLayout() {
        return null;
    }

    @Override
    protected Snackbar getPhotoUploadMessage() {
        return null;
    }

    @Override
    protected void onLocalBroadcastReceived(Intent data) {

    }
}
