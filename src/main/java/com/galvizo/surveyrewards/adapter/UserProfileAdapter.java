/*
 * Shows a user's photos as cards in a RecyclerView, each with the photo, a like count and a
 * promote button. setData swaps the photo list without notifying. bindPhoto loads the photo bytes
 * from Parse in the background and writes the like count from the likeCount field. Clicking a
 * photo opens the selfie details pager at that item's position, while clicking promote hands the
 * UserPhoto to the listener set through setOnFeedItemClickListener. Both click paths find their
 * item through the view holder stored in the clicked view's tag.
 */
package com.galvizo.surveyrewards.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextSwitcher;

import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.galvizo.surveyrewards.R;
import com.galvizo.surveyrewards.SelfieDetailsPagerActivity;
import com.galvizo.surveyrewards.model.UserPhoto;
import com.galvizo.surveyrewards.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class UserProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{

    /**
     * This constant and lockedAnimations are stored but not read anywhere in this class.
     */
    private static final int PHOTO_ANIMATION_DELAY = 600;
    private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();

    private final Context context;
    /**
     * A third of the screen width, worked out once at construction.
     */
    private final int cellSize;

    /**
     * Starts as an empty list, so the count is zero before setData. setData may replace it with
     * null, which getItemCount also treats as zero.
     */
    private List<UserPhoto> userPhotos;
    private boolean lockedAnimations = false;
    /**
     * Highest position bound so far, raised in bindPhoto and never lowered.
     */
    private int lastAnimatedItem = -1;
    /**
     * Must be set before any promote click, since onClick calls it without a null check.
     */
    private OnProfileItemClickListener onFeedItemClickListener;

    /**
     * Callback for the promote button, given the photo of the clicked card.
     */
    public static interface OnProfileItemClickListener {
        public void onPromoteClick(UserPhoto photo);
    }

    public UserProfileAdapter(Context context) {
        this.context = context;
        // Example: a 1080-pixel-wide screen gives a cell size of 1080 / 3 = 360.
        cellSize = Utils.getScreenWidth(context) / 3;
        userPhotos = new ArrayList<UserPhoto>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Listeners are attached once per holder here rather than on each bind; bindPhoto only
        // refreshes the tags they read.
        View view = LayoutInflater.from(context).inflate(R.layout.item_photo, viewGroup, false);
        PhotoViewHolder holder =  new PhotoViewHolder(view);
        holder.ivPhoto.setOnClickListener(this);
        holder.btnPromote.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindPhoto((PhotoViewHolder)viewHolder, position);
    }

    private void bindPhoto(PhotoViewHolder holder, final int position) {
        final UserPhoto photo = userPhotos.get(position);
        // The image loads asynchronously; the view is cleared and marked with the file it waits
        // for, so a late callback for an earlier item is dropped.
        loadImages(photo.getParseFile("photo"), holder.ivPhoto);
        // The holder, not a position, is stored, so onClick can ask for its current position at
        // click time.
        holder.ivPhoto.setTag(holder);
        // The animated flag is passed along but does not change what updateLikesCounter shows.
        updateLikesCounter(holder, true, photo.getInt("likeCount"));
        holder.btnPromote.setTag(holder);
        // The mark only ever rises, so scrolling back keeps it at the highest position seen.
        if (lastAnimatedItem < position) {
            lastAnimatedItem = position;
        }
    }

    private void updateLikesCounter(PhotoViewHolder holder, boolean animated, int likes) {
        // Example: a likeCount of 12 shows "12 Likes" in the switcher.
        holder.tsLikesCounter.setText(likes +" Likes");
    }

    private void loadImages(final ParseFile parseFile, final ImageView ivPhoto) {
        // With no photo file, or until its data arrives, the view shows no bitmap.
        ivPhoto.setImageDrawable(null);
        // The file is stored under the ivPhoto key, separate from the plain tag that holds the
        // view holder.
        ivPhoto.setTag(R.id.ivPhoto, parseFile);
        if(parseFile !=null) {
            parseFile.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] data, ParseException e) {
                    // On error the view stays empty. The decode result is set as is, even if
                    // null.
                    if (e == null && ivPhoto.getTag(R.id.ivPhoto) == parseFile) {
                        // The whole byte array is decoded at full size and placed on the view
                        // without scaling.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        ivPhoto.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return userPhotos == null ? 0 : userPhotos.size();
    }


    @Override
    public void onClick(View view) {
        // The photo and the promote button share this one listener and are told apart by view id.
        if(view.getId() == R.id.ivPhoto) {
            PhotoViewHolder tag = (PhotoViewHolder) view.getTag();
            Intent i = new Intent(context, SelfieDetailsPagerActivity.class);
            // getPosition gives the holder's current position, so the pager opens at the clicked
            // item; type 1 is passed on as given.
            i.putExtra("position", tag.getPosition());
            i.putExtra("type", 1);
            context.startActivity(i);
        }
        else if (view.getId() == R.id.btnPromote) {
            PhotoViewHolder tag = (PhotoViewHolder) view.getTag();
            // The photo is looked up in the current list at click time, so it reflects any list
            // set since binding.
            UserPhoto photo = userPhotos.get(tag.getPosition());
            onFeedItemClickListener.onPromoteClick(photo);
        }
    }

    public void setLockedAnimations(boolean lockedAnimations) {
        this.lockedAnimations = lockedAnimations;
    }

    /**
     * Replaces the list by reference without notifying, so the caller must refresh the view; null
     * is accepted and shows no items.
     */
    public void setData(List<UserPhoto> photos) {
         userPhotos = photos;
    }

    public void setOnFeedItemClickListener(OnProfileItemClickListener onFeedItemClickListener) {
        this.onFeedItemClickListener = onFeedItemClickListener;
    }

    /**
     * Holds the views found once in the inflated item layout, so binding does not repeat the
     * lookups.
     */
    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        CardView flRoot;
        ImageView ivPhoto;
        Button btnPromote;
        TextSwitcher tsLikesCounter;


        public PhotoViewHolder(View view) {
            super(view);
            flRoot = (CardView) view.findViewById(R.id.card_view);
            ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
            btnPromote = (Button) view.findViewById(R.id.btnPromote);
            tsLikesCounter = (TextSwitcher) view.findViewById(R.id.tsLikesCounter);
        }
    }
}
