/*
 * Shows photos from an IPhotoContainer as cards in a RecyclerView laid out by a
 * StaggeredGridLayoutManager, with an optional full-width header row at position 0.
 * onCreateViewHolder inflates either the header or a card and uses the constructor flags to pick
 * which action buttons show. onBindViewHolder fills each card, starts background downloads of the
 * thumbnail and the profile image, and tags the clickable views so that the single onClick can
 * find the photo again. When the header is on, every position handed to the data container is
 * shifted down by one through CellFeedViewHolder.getAdjustedAdapterPosition. Clicks go to the
 * OnFeedItemClickListener, and likes are applied through likeRequested.
 */
package com.galvizo.surveyrewards;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.paginate.recycler.LoadingListItemCreator;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.shehabic.droppy.DroppyClickCallbackInterface;
import com.shehabic.droppy.DroppyMenuItem;
import com.shehabic.droppy.DroppyMenuPopup;
import com.galvizo.surveyrewards.model.UserPhoto;
import com.galvizo.surveyrewards.util.Constants;
import com.galvizo.surveyrewards.widget.STGVImageView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The adapter is also the click listener for every card: each CellFeedViewHolder registers it on
 * its buttons, and onClick tells the actions apart by view id.
 */
public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener, LoadingListItemCreator {

    public static final String TAG = "FeedAdapter";

    private static final DecelerateInterpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private static final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    /**
     * Tension 4 makes the scale go past its final value before settling, which gives the heart
     * button its bounce.
     */
    private static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4);
    /**
     * Used to inflate cards and to anchor popup menus, and cast to BaseActivity in likeRequested,
     * so it must be that type whenever a like is refused.
     */
    private Activity context;

    private static final int ANIMATED_ITEMS_COUNT = 6;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Once true, runEnterAnimation returns at once until prepareForRefreshedLot clears it. It is
     * set when an entry animation finishes.
     */
    private boolean animationsLocked = false;
    /**
     * When true, each row's entry waits 80 ms per position. For example, the row at position 5
     * starts after 400 ms.
     */
    private boolean delayEnterAnimation = true;
    /**
     * Starting offset in pixels below the row's resting place; DURATION is the entry animation
     * length in milliseconds. Both are 800.
     */
    private int Y_TRANSLATION = 100 * 8;
    private int DURATION = 100 * 8;

    private IPhotoContainer _feedData;
    private OnFeedItemClickListener onFeedItemClickListener;
    /**
     * Highest position that has started an entry animation. Rows at or below it are not animated
     * again, so scrolling back up does not replay them.
     */
    private int lastAnimatedPosition = -1;
    private boolean animateItems = false;

    /**
     * Adds one extra row at position 0, which shifts every photo index by one in getItemCount,
     * getItemViewType and the holders.
     */
    private boolean _headerActive = false;

    private boolean _selfPhotofeed;
    private boolean _hideUserDetails;

    /**
     * The adapter hands these actions to the host and performs none of them itself. The one
     * exception is a like, which the host carries out by passing the holder back to likeRequested.
     */
    public interface OnFeedItemClickListener {
        void onCommentsClick(View v, int position);

        void onPromoteClick(UserPhoto photo);

        void onDeletePhoto(UserPhoto photo);

        void onReportPhotoClick(View v, int position);

        void onProfileClick(View v, UserPhoto photo);

        void onThumbnailClick(int position, UserPhoto photo);

        void onUserListRequested(UserPhoto photo);

        void onLikeClick(Object holder);
    }

    /**
     * The flags stay fixed for the adapter's life, because onCreateViewHolder reads them for every
     * new card. setData must still be called before rows can be bound.
     */
    public FeedAdapter(Activity context, boolean selfPhotoFeed, boolean hideUserDetails, boolean headerActive) {
        _selfPhotofeed = selfPhotoFeed;
        _hideUserDetails = hideUserDetails;
        _headerActive = headerActive;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The header is inflated with the parent's context; cards are inflated with the stored
        // Activity.
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_item, parent, false);
            return new HeaderViewHolder(view);
        }

        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_feed, parent, false);
            if (_hideUserDetails) {
                view.findViewById(R.id.topBar).setVisibility(View.GONE);
            }
            // In the user's own feed, every card shows the delete menu instead of the like button.
            // Other feeds make this choice per photo in onBindViewHolder.
            if (_selfPhotofeed) {
                view.findViewById(R.id.btnMorewithDelete).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btnLike).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.btnMorewithDelete).setVisibility(View.GONE);
                view.findViewById(R.id.btnLike).setVisibility(View.VISIBLE);
            }
            // The shift is 1 with a header and 0 without, so that getAdjustedAdapterPosition maps
            // adapter rows to photo indexes.
            return new CellFeedViewHolder(view, this, _headerActive ? 1 : 0);
        }

        // getItemViewType only ever returns the two types above.
        return null;
    }

    /**
     * Slides the row up from Y_TRANSLATION to its place while fading it from transparent to
     * opaque. It runs only for positions beyond lastAnimatedPosition and while no lock is set.
     */
    private void runEnterAnimation(View view, int position) {
        if (animationsLocked) return;

        if (position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            view.setTranslationY(Y_TRANSLATION);
            view.setAlpha(0.f);
            view
                    .animate()
                    .translationY(0)
                    .alpha(1.f)
                    .setStartDelay(delayEnterAnimation ? 80 * (position) : 0)
                    .setInterpolator(new DecelerateInterpolator(4.f))
                    .setDuration(DURATION)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // After the first entry animation finishes, later binds skip the
                            // animation until prepareForRefreshedLot runs.
                            animationsLocked = true;
                        }
                    })
                    .start();
        }
    }

    private void linkify(TextView v) {

        // Keep the whole match (including the @ or #) as the link target
        Linkify.TransformFilter mentionFilter = new Linkify.TransformFilter() {
            @Override
            public final String transformUrl(final Matcher match, String url) {
                return match.group();
            }
        };
        // The filter returns the whole match, so the target is the base string followed by the
        // mention with its @. For example, "@ann_1" becomes the base plus "@ann_1".
        Linkify.addLinks(v, Pattern.compile("@([A-Za-z0-9_-]+)"), "http://www.twitter.com/", null, mentionFilter);
        // Hashtags work the same way, with the # kept after the search base.
        Linkify.addLinks(v, Pattern.compile("#([A-Za-z0-9_-]+)"), "http://www.twitter.com/search/", null, mentionFilter);
        // With no scheme given, a web address becomes its own target unchanged.
        Linkify.addLinks(v, Patterns.WEB_URL, null, null, mentionFilter);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof HeaderViewHolder) {
            // This cast holds only while the list uses a StaggeredGridLayoutManager. Full span
            // makes the header cross every column.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        } else {
            // The ViewPropertyAnimator used for the entry effect needs this API level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                runEnterAnimation(viewHolder.itemView, position);

            final CellFeedViewHolder holder = (CellFeedViewHolder) viewHolder;

            // This index leaves out the header. For example, with the header on, adapter position
            // 3 reads photo 2.
            final UserPhoto userPhoto = _feedData.getUserPhoto(holder.getAdjustedAdapterPosition());

            holder.ivFeedBottom.setText(userPhoto.getDescription());
            // The stored dimensions are given to the view before any bitmap exists. loadImages
            // fills them in from the first decoded bitmap if they are still 0.
            holder.ivFeedCenter.setHeight(userPhoto.getHeight());
            holder.ivFeedCenter.setWidth(userPhoto.getWidth());

            // Holders are recycled, so both branches set both views. Otherwise a card would keep
            // the buttons of the photo it showed before.
            if (!_selfPhotofeed) {
                if (userPhoto.isSelfPhoto()) {
                    holder.btnMoreWithDelete.setVisibility(View.VISIBLE);
                    holder.btnLike.setVisibility(View.GONE);
                } else {
                    holder.btnMoreWithDelete.setVisibility(View.GONE);
                    holder.btnLike.setVisibility(View.VISIBLE);
                }
            }


            // A pending photo shows that label even before approval is checked. An unapproved
            // photo is marked disapproved. Only an approved one gets the Promote button, with the
            // status label made INVISIBLE so it keeps its space.
            if (userPhoto.isPendingApproval()) {
                holder.btnPromote.setVisibility(View.GONE);
                holder.tvPhotoStatus.setVisibility(View.VISIBLE);
                holder.tvPhotoStatus.setText("Pending Approval");
                holder.tvPhotoStatus.setBackgroundColor(Color.parseColor("#00ACC1"));
            } else if (!userPhoto.isApproved()) {
                holder.btnPromote.setVisibility(View.GONE);
                holder.tvPhotoStatus.setVisibility(View.VISIBLE);
                holder.tvPhotoStatus.setText("Disapproved");
                holder.tvPhotoStatus.setBackgroundColor(Color.parseColor("#F44336"));
            } else if (userPhoto.isApproved()) {
                holder.tvPhotoStatus.setVisibility(View.INVISIBLE);
                holder.btnPromote.setVisibility(View.VISIBLE);
            }

            // The decoded bitmap is cached on the UserPhoto, so rebinding a row does not download
            // it again. The views keep the photo they show, so a download that ends after the row
            // was recycled for another photo leaves them alone.
            holder.ivFeedCenter.setTag(R.id.ivFeedCenter, userPhoto);
            // The profile view is tagged with its photo under its own key, which both the profile
            // callback and loadProfileImage compare against before setting an image.
            holder.ivDesignerProfile.setTag(R.id.ivDesignerProfile, userPhoto);
            // A photo whose bitmap was decoded earlier is shown at once. Otherwise loadImages
            // downloads it.
            if (userPhoto.getBitmap() == null) {
                loadImages(userPhoto, holder.ivFeedCenter);
            } else {
                holder.ivFeedCenter.setImageBitmap(userPhoto.getBitmap());
            }

            // The profile file arrives through a callback that can run after this holder has been
            // rebound. The identity check drops a result that belongs to an earlier photo.
            userPhoto.getProfilePhoto(new IOperationListener() {
                @Override
                public void onOperationCompleted(boolean hadError, Object object) {
                    if (holder.ivDesignerProfile.getTag(R.id.ivDesignerProfile) == userPhoto)
                        loadProfileImage(holder.ivDesignerProfile, (ParseFile) object, userPhoto);
                }

                @Override
                public void onBeginOperation() {

                }
            });
            holder.tvDesignerName.setText(userPhoto.getUserHandle());


            // A palette color of 0 means the photo has none, so a fixed grey fills the image area
            // instead.
            if (userPhoto.getPaletteColor() == 0) {
                // default color when the photo has no palette color
                holder.ivFeedCenter.setBackgroundColor(0xffe8e8e8);
            } else {
                holder.ivFeedCenter.setBackgroundColor(userPhoto.getPaletteColor());
            }

            linkify(holder.ivFeedBottom);
            // setCurrentText replaces the counter text without the switcher's transition;
            // likeRequested uses setText instead, so that change is animated.
            setLikesCounter(holder, true, userPhoto.getInt("likeCount"));
            // Sets the heart to red or grey outline from the container's like state, with no
            // animation.
            updateHeartButton(holder, false);

            // The comments button carries the adapter position as an Integer, which onClick
            // unboxes. The other views carry the holder in their plain tag, which is a separate
            // slot from the keyed tags set above, so both kinds coexist.
            holder.btnComments.setTag(position);
            holder.btnMore.setTag(holder);
            holder.btnMoreWithDelete.setTag(holder);
            holder.ivFeedCenter.setTag(holder);
            holder.ivDesignerProfile.setTag(holder);
            holder.tvDesignerName.setTag(holder);
            holder.tsLikesCounter.setTag(holder);
            holder.btnLike.setTag(holder);
            if (_selfPhotofeed) {
                holder.btnPromote.setText("Promote");
            }
            holder.btnPromote.setTag(holder);

            // Hides the like overlay views, in case this recycled card was in the middle of a like
            // animation.
            resetLikeAnimationState(holder);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (_headerActive) {
            if (isPositionHeader(position))
                return TYPE_HEADER;
            return TYPE_ITEM;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Clears the lock and sets the mark to 0, so positions from 1 upward animate again on their
     * next bind. Position 0 is not greater than 0, so it does not.
     */
    public void prepareForRefreshedLot() {
        animationsLocked = false;
        lastAnimatedPosition = 0;
    }

    /**
     * Loads the thumbnail only when the photo has no cached bitmap. If the photo has no thumbnail,
     * the view stays empty over its cleared image.
     */
    private void loadImages(final UserPhoto userPhoto, final STGVImageView imageView) {
        if (userPhoto.getBitmap() == null) {

            // Clears the picture a recycled view still shows from its previous photo.
            imageView.setImageDrawable(null);

            final ParseFile thumbnail = userPhoto.getThumbnail();

            if (thumbnail != null) {
                // The palette color fills the view as a placeholder until the download ends.
                imageView.setBackgroundColor(userPhoto.getPaletteColor());
                imageView.setImageURI(null);
                // The decoded bitmap is stored on the photo even if this view has moved on, so a
                // later bind reuses it without downloading again.
                thumbnail.getDataInBackground(new GetDataCallback() {
                    public void done(byte[] data, ParseException e) {
                        if (e == null) {
                            Bitmap bmp = BitmapFactory
                                    .decodeByteArray(
                                            data, 0,
                                            data.length);
                            userPhoto.setBitmap(bmp);
                            if (imageView.getTag(R.id.ivFeedCenter) == userPhoto)
                                imageView.setImageBitmapwithAnimation(bmp);


                            // A width of 0 means the size was never recorded. The bitmap's
                            // dimensions are saved back to the photo so later binds can size the
                            // cell up front.
                            if (userPhoto.getWidth() == 0) {
                                userPhoto.setWidth(bmp.getWidth());
                                userPhoto.setHeight(bmp.getHeight());
                                userPhoto.saveInBackground();
                            }
                        }
                    }
                });
            }
        } else {
            // Shows the cached bitmap directly.
            imageView.setImageBitmap(userPhoto.getBitmap());
        }
    }

    /**
     * With no data set, the list is empty. With the header on, one row is added; for example, 10
     * photos give 11 rows.
     */
    @Override
    public int getItemCount() {
        if (_feedData == null) {
            return 0;
        } else {
            if (_headerActive) {
                return _feedData.getCount() + 1;
            } else {
                return _feedData.getCount();
            }
        }
    }

    public void recycleView(int position) {
    }

    /**
     * setText on the TextSwitcher moves to its next view, which plays the switcher's in and out
     * animations.
     */
    private void updateLikesCounter(CellFeedViewHolder holder, boolean animated, int likeCount) {
        holder.tsLikesCounter.setText(likeCount + " Likes");
    }

    private void setLikesCounter(CellFeedViewHolder holder, boolean animated, int likeCount) {
        holder.tsLikesCounter.setCurrentText(likeCount + " Likes");
    }

    /**
     * When animated, the heart spins a full turn in 300 ms, then scales from 0.2 back to 1 in 300
     * ms. The icon is swapped at the start of the scale step, while the button is small. Without
     * animation, only the icon is set.
     */
    private void updateHeartButton(final CellFeedViewHolder holder, boolean animated) {
        if (animated) {
            AnimatorSet animatorSet = new AnimatorSet();

            ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(holder.btnLike, "rotation", 0f, 360f);
            rotationAnim.setDuration(300);
            rotationAnim.setInterpolator(ACCELERATE_INTERPOLATOR);

            ObjectAnimator bounceScaleXAnim = ObjectAnimator.ofFloat(holder.btnLike, "scaleX", 0.2f, 1f);
            bounceScaleXAnim.setDuration(300);
            bounceScaleXAnim.setInterpolator(OVERSHOOT_INTERPOLATOR);

            ObjectAnimator bounceScaleYAnim = ObjectAnimator.ofFloat(holder.btnLike, "scaleY", 0.2f, 1f);
            bounceScaleYAnim.setDuration(300);
            bounceScaleYAnim.setInterpolator(OVERSHOOT_INTERPOLATOR);
            bounceScaleYAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {

                    // The like state is read when the bounce starts. After likeRequested has
                    // switched it, this picks the red heart.
                    if (_feedData.hasUserLikedPhoto(holder.getAdjustedAdapterPosition())) {
                        holder.btnLike.setImageResource(R.drawable.ic_heart_red);
                    } else {
                        holder.btnLike.setImageResource(R.drawable.ic_heart_outline_grey);
                    }
                }
            });

            animatorSet.play(rotationAnim);
            // Runs the two scale animations together, and only after the rotation has finished.
            animatorSet.play(bounceScaleXAnim).with(bounceScaleYAnim).after(rotationAnim);

            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    resetLikeAnimationState(holder);
                }
            });

            animatorSet.start();
        } else {
            if (_feedData.hasUserLikedPhoto(holder.getAdjustedAdapterPosition())) {
                holder.btnLike.setImageResource(R.drawable.ic_heart_red);
            } else {
                holder.btnLike.setImageResource(R.drawable.ic_heart_outline_grey);
            }
        }
    }

    /**
     * Each case reads the tag that onBindViewHolder set on that view, then looks up the photo
     * through the holder's adjusted position when it needs one.
     */
    @Override
    public void onClick(final View v) {
        final CellFeedViewHolder holder;
        switch (v.getId()) {
            // Only this case checks for a missing listener; the other cases call it directly.
            case R.id.btnComments:
                if (onFeedItemClickListener != null) {
                    onFeedItemClickListener.onCommentsClick(v, (int) v.getTag());
                }
                break;
            // Passes the holder on. The like itself happens only when the listener calls
            // likeRequested with it.
            case R.id.btnLike:
                onFeedItemClickListener.onLikeClick((CellFeedViewHolder) v.getTag());
                break;
            case R.id.ivFeedCenter:
                holder = (CellFeedViewHolder) v.getTag();
                UserPhoto userPhoto = _feedData.getUserPhoto(holder.getAdjustedAdapterPosition());
                onFeedItemClickListener.onThumbnailClick(holder.getAdjustedAdapterPosition(), userPhoto);
                break;
            case R.id.btnPromote:
                holder = (CellFeedViewHolder) v.getTag();
                userPhoto = _feedData.getUserPhoto(holder.getAdjustedAdapterPosition());
                onFeedItemClickListener.onPromoteClick(userPhoto);
                break;

            case R.id.tsLikesCounter:
                holder = (CellFeedViewHolder) v.getTag();
                userPhoto = _feedData.getUserPhoto(holder.getAdjustedAdapterPosition());
                onFeedItemClickListener.onUserListRequested(userPhoto);
                break;

            // Both the name and the avatar open the profile of the photo's owner.
            case R.id.tvDesignerName:
            case R.id.ivDesignerProfile:
                holder = (CellFeedViewHolder) v.getTag();
                userPhoto = _feedData.getUserPhoto(holder.getAdjustedAdapterPosition());
                onFeedItemClickListener.onProfileClick(v, userPhoto);
                break;

            // Builds a one-item menu. Any choice reports the photo at the row's position as read
            // at the moment of the choice, not when the menu opened.
            case R.id.btnMoreOptions:
                final CellFeedViewHolder holder2 = (CellFeedViewHolder) v.getTag();
                Log.d(TAG, "On Click More options menu :: " + holder2);

                DroppyMenuPopup.Builder droppyBuilder = new DroppyMenuPopup.Builder(context, v);
                droppyBuilder.addMenuItem(new DroppyMenuItem("Report Abuse")).addSeparator();
                droppyBuilder.setOnClick(new DroppyClickCallbackInterface() {
                    @Override
                    public void call(View view, int id) {
                        Log.d(TAG, "Clicked :: " + String.valueOf(id));
                        onFeedItemClickListener.onReportPhotoClick(v, holder2.getAdjustedAdapterPosition());
                    }
                });

                DroppyMenuPopup droppyMenu = droppyBuilder.build();
                droppyMenu.show();
                break;

            // The photo is read when the menu opens, so the delete targets that photo even if the
            // card is rebound before the user picks the item.
            case R.id.btnMorewithDelete:
                final CellFeedViewHolder localHolder = (CellFeedViewHolder) v.getTag();
                final UserPhoto currentPhoto = _feedData.getUserPhoto(localHolder.getAdjustedAdapterPosition());

                Log.d(TAG, "On Click More options menu :: " + localHolder);

                DroppyMenuPopup.Builder droppyBuilder2 = new DroppyMenuPopup.Builder(context, v);
                droppyBuilder2.addMenuItem(new DroppyMenuItem("Delete")).addSeparator();
                droppyBuilder2.setOnClick(new DroppyClickCallbackInterface() {
                    @Override
                    public void call(View view, int id) {
                        Log.d(TAG, "Clicked :: " + String.valueOf(id));
                        onFeedItemClickListener.onDeletePhoto(currentPhoto);
                    }
                });

                DroppyMenuPopup droppyMenu2 = droppyBuilder2.build();
                droppyMenu2.show();
                break;
        }
    }

    /**
     * A null file sets the placeholder at once. Otherwise the bytes are decoded and shown only if
     * data arrived and the view is still tagged with the same photo; if no data arrives, the view
     * is left as it was.
     */
    private void loadProfileImage(final ImageView img, ParseFile file, final UserPhoto userPhoto) {
        if (file != null) {
            file.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] data, ParseException e) {
                    if (data != null && img.getTag(R.id.ivDesignerProfile) == userPhoto) {
                        img.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
                    }
                }
            });
        } else {
            img.setImageResource(R.drawable.user_profile_placeholder1);
        }
    }

    /**
     * Only liking is allowed. A photo already liked gets an alert instead of an unlike. The
     * container is switched first, so the counter and heart that follow show the new state.
     */
    public void likeRequested(Object tag) {
        final CellFeedViewHolder holder = (CellFeedViewHolder) tag;
        if (!_feedData.hasUserLikedPhoto(holder.getAdjustedAdapterPosition())) {
            _feedData.switchLikeStatus(holder.getAdjustedAdapterPosition());
            updateLikesCounter(holder, true, _feedData.getLikeCount(holder.getAdjustedAdapterPosition()));
            updateHeartButton(holder, true);
        } else {
            ((BaseActivity) context).showMessage("You cannot Unlike a Photo", Constants.MESSAGE_TYPE_ALERT, false);
        }
    }

    /**
     * Plays a burst over the photo: the background grows from 0.1 to 1 in 200 ms and fades out
     * over 200 ms after a 150 ms delay, while the heart grows in 300 ms and then shrinks to 0 in
     * another 300 ms. Both views are hidden again at the end.
     */
    private void animatePhotoLike(final CellFeedViewHolder holder) {
        holder.vBgLike.setVisibility(View.VISIBLE);
        holder.ivLike.setVisibility(View.VISIBLE);

        holder.vBgLike.setScaleY(0.1f);
        holder.vBgLike.setScaleX(0.1f);
        holder.vBgLike.setAlpha(1f);
        holder.ivLike.setScaleY(0.1f);
        holder.ivLike.setScaleX(0.1f);

        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator bgScaleYAnim = ObjectAnimator.ofFloat(holder.vBgLike, "scaleY", 0.1f, 1f);
        bgScaleYAnim.setDuration(200);
        bgScaleYAnim.setInterpolator(DECCELERATE_INTERPOLATOR);
        ObjectAnimator bgScaleXAnim = ObjectAnimator.ofFloat(holder.vBgLike, "scaleX", 0.1f, 1f);
        bgScaleXAnim.setDuration(200);
        bgScaleXAnim.setInterpolator(DECCELERATE_INTERPOLATOR);
        ObjectAnimator bgAlphaAnim = ObjectAnimator.ofFloat(holder.vBgLike, "alpha", 1f, 0f);
        bgAlphaAnim.setDuration(200);
        bgAlphaAnim.setStartDelay(150);
        bgAlphaAnim.setInterpolator(DECCELERATE_INTERPOLATOR);

        ObjectAnimator imgScaleUpYAnim = ObjectAnimator.ofFloat(holder.ivLike, "scaleY", 0.1f, 1f);
        imgScaleUpYAnim.setDuration(300);
        imgScaleUpYAnim.setInterpolator(DECCELERATE_INTERPOLATOR);
        ObjectAnimator imgScaleUpXAnim = ObjectAnimator.ofFloat(holder.ivLike, "scaleX", 0.1f, 1f);
        imgScaleUpXAnim.setDuration(300);
        imgScaleUpXAnim.setInterpolator(DECCELERATE_INTERPOLATOR);
        ObjectAnimator imgScaleDownYAnim = ObjectAnimator.ofFloat(holder.ivLike, "scaleY", 1f, 0f);
        imgScaleDownYAnim.setDuration(300);
        imgScaleDownYAnim.setInterpolator(ACCELERATE_INTERPOLATOR);
        ObjectAnimator imgScaleDownXAnim = ObjectAnimator.ofFloat(holder.ivLike, "scaleX", 1f, 0f);
        imgScaleDownXAnim.setDuration(300);
        imgScaleDownXAnim.setInterpolator(ACCELERATE_INTERPOLATOR);

        animatorSet.playTogether(bgScaleYAnim, bgScaleXAnim, bgAlphaAnim, imgScaleUpYAnim, imgScaleUpXAnim);
        // The heart starts shrinking only after it has finished growing, so the whole burst lasts
        // about 600 ms.
        animatorSet.play(imgScaleDownYAnim).with(imgScaleDownXAnim).after(imgScaleUpYAnim);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                resetLikeAnimationState(holder);
            }
        });

        animatorSet.start();
    }

    private void resetLikeAnimationState(CellFeedViewHolder holder) {
        holder.vBgLike.setVisibility(View.GONE);
        holder.ivLike.setVisibility(View.GONE);
    }

    /**
     * Stores the flag and rebinds every row.
     */
    public void updateItems(boolean animated) {
        animateItems = animated;
        notifyDataSetChanged();
    }

    public void setOnFeedItemClickListener(OnFeedItemClickListener onFeedItemClickListener) {
        this.onFeedItemClickListener = onFeedItemClickListener;
    }

    /**
     * Does not notify the RecyclerView, so a rebind such as updateItems is needed before the new
     * data shows.
     */
    public void setData(IPhotoContainer data) {
        _feedData = data;
    }

    /**
     * Looks up each card view once and wires every clickable one to the same listener, which is
     * the adapter.
     */
    public static class CellFeedViewHolder extends RecyclerView.ViewHolder {
        STGVImageView ivFeedCenter;
        TextView ivFeedBottom;
        ImageButton btnComments;
        ImageButton btnLike;
        ImageButton btnMore;
        ImageButton btnMoreWithDelete;
        View vBgLike;
        ImageView ivLike;
        TextSwitcher tsLikesCounter;
        ImageView ivDesignerProfile;
        TextView tvDesignerName;
        Button btnPromote;
        TextView tvPhotoStatus;

        // Offset subtracted from the adapter position (1 when a header row is shown)
        private int _positionShift;

        public CellFeedViewHolder(View itemView, View.OnClickListener onClickListener, int positionShift) {
            super(itemView);
            ivFeedCenter = (STGVImageView) itemView.findViewById(R.id.ivFeedCenter);
            ivFeedBottom = (TextView) itemView.findViewById(R.id.ivFeedBottom);
            btnComments = (ImageButton) itemView.findViewById(R.id.btnComments);
            btnLike = (ImageButton) itemView.findViewById(R.id.btnLike);
            btnMore = (ImageButton) itemView.findViewById(R.id.btnMoreOptions);
            btnMoreWithDelete = (ImageButton) itemView.findViewById(R.id.btnMorewithDelete);
            vBgLike = itemView.findViewById(R.id.vBgLike);
            ivLike = (ImageView) itemView.findViewById(R.id.ivLike);
            tsLikesCounter = (TextSwitcher) itemView.findViewById(R.id.tsLikesCounter);
            ivDesignerProfile = (ImageView) itemView.findViewById(R.id.ivDesignerProfile);
            tvDesignerName = (TextView) itemView.findViewById(R.id.tvDesignerName);
            btnPromote = (Button) itemView.findViewById(R.id.btnPromote);
            // The status label is the view with id tvPhotoMetaData.
            tvPhotoStatus = (TextView) itemView.findViewById(R.id.tvPhotoMetaData);

            btnComments.setOnClickListener(onClickListener);
            ivFeedCenter.setOnClickListener(onClickListener);
            btnLike.setOnClickListener(onClickListener);
            btnMore.setOnClickListener(onClickListener);
            btnPromote.setOnClickListener(onClickListener);
            btnMoreWithDelete.setOnClickListener(onClickListener);

            ivDesignerProfile.setOnClickListener(onClickListener);
            tvDesignerName.setOnClickListener(onClickListener);
            tsLikesCounter.setOnClickListener(onClickListener);

            _positionShift = positionShift;
        }

        /**
         * getAdapterPosition returns -1 while the holder has no position, so the result is then
         * negative: -1 without a header, or -2 with one.
         */
        public int getAdjustedAdapterPosition() {
            return getAdapterPosition() - _positionShift;
        }
    }

    /**
     * The header row has no views to fill in; it only needs to exist so its layout can be made
     * full span.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Only position 0 is the header, and getItemViewType asks only when the header is on.
     */
    private boolean isPositionHeader(int position) {
        return position == 0;
    }
}
