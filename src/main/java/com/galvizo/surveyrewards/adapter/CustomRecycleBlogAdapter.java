/*
 * Shows blog posts in a RecyclerView. setData swaps in a list of posts and refreshes,
 * onCreateViewHolder inflates a row holding a title and a thumbnail, and onBindViewHolder fills
 * that row, tags it with its position and makes the adapter its click listener. A click reads the
 * position back and opens the blog details screen with it as the "pos" extra. On first display
 * rows slide up and fade in, staggered by position. This stops once the first such animation
 * finishes, and no row animates after that.
 */
package com.galvizo.surveyrewards.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.galvizo.surveyrewards.BatwaApplication;
import com.galvizo.surveyrewards.BlogDetailsActivity;
import com.galvizo.surveyrewards.R;
import com.galvizo.surveyrewards.model.Post;

import java.util.ArrayList;
import java.util.List;

public class CustomRecycleBlogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  implements View.OnClickListener,
		Animation.AnimationListener {
	private Activity activity;
	private LayoutInflater inflater;
	ImageLoader imageLoader = BatwaApplication.getApplication()
			.getImageLoader();
	private List<Post> movieItems;

	public CustomRecycleBlogAdapter(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Keeps the list by reference and redraws every row; a null list shows nothing.
	 */
	public void setData(ArrayList<Post> movieItems) {
		this.movieItems = movieItems;
		notifyDataSetChanged();

	}

	@Override
	public void onClick(View clickedView) {

		// The tag is the position set during binding. The details screen receives only this index,
		// not the post itself.
		final int position = (Integer) clickedView.getTag();
		Intent i = new Intent(activity, BlogDetailsActivity.class);
		i.putExtra("pos", position);
		activity.startActivity(i);

	}

	/**
	 * Both animations are reloaded on every bind with this adapter as listener; this class never
	 * starts them.
	 */
	Animation enterAnim;
	Animation leaveAnim;

	@Override
	public int getItemCount() {
		if (movieItems != null)
			return movieItems.size();
		else
			return 0;
	}

	public static class CellFeedViewHolder extends RecyclerView.ViewHolder{
		TextView title;
		NetworkImageView thumbNail;


		public CellFeedViewHolder(View convertView) {
			super(convertView);
			title = (TextView) convertView.findViewById(R.id.title);
			thumbNail = (NetworkImageView) convertView.findViewById(R.id.thumbnail);


		}

	}


	/**
	 * Set when the first entrance animation ends and never cleared here, so every later bind skips
	 * animating.
	 */
	private boolean animationsLocked = false;
	private boolean delayEnterAnimation = true;

	/**
	 * Highest position animated so far. Rows at or below it are not animated again, so scrolling
	 * back up shows them without motion.
	 */
	private int lastAnimatedPosition = -1;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,
			final int position) {

		// View.animate and the translation and alpha setters need API level 11, so older devices
		// bind rows without animation.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			runEnterAnimation(holder.itemView, position);
		}
		CellFeedViewHolder cellHolder = (CellFeedViewHolder) holder;

		enterAnim = AnimationUtils.loadAnimation(activity, R.anim.animation_enter);
		enterAnim.setAnimationListener(this);

		leaveAnim = AnimationUtils.loadAnimation(activity, R.anim.animation_leave);
		leaveAnim.setAnimationListener(this);


		Post m = movieItems.get(position);
		cellHolder.title.setText(m.getTitle());
		// The tag is set on every bind because holders are reused for other positions, and onClick
		// reads it back.
		cellHolder.itemView.setTag(position);
		cellHolder.itemView.setOnClickListener(this);
		cellHolder.thumbNail.setImageUrl(m.getThumbnail(), imageLoader);

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated against the parent without attaching it, so the row's layout params match the
		// RecyclerView.
		View convertView = LayoutInflater.from(activity)
				.inflate(R.layout.blog_row, parent, false);
		return new CellFeedViewHolder(convertView);
	}

	private void runEnterAnimation(View view, int position) {
		if (animationsLocked) return;

		if (position > lastAnimatedPosition) {
			lastAnimatedPosition = position;
			// Example: position 3 starts 800 pixels low and fully transparent, waits 80 × 3 = 240
			// ms, then over 500 ms rises into place and fades in, slowing sharply at the end.
			view.setTranslationY(800);
			view.setAlpha(0.f);
			view.animate()
					.translationY(0).alpha(1.f)
					.setStartDelay(delayEnterAnimation ? 80 * (position) : 0)
					.setInterpolator(new DecelerateInterpolator(4.f))
					.setDuration(500)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							// Any finished entrance animation locks all later ones, so only rows
							// bound before the first one ends get animated.
							animationsLocked = true;
						}
					})
					.start();
		}
	}


	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids shift when the list changes.
		return position;
	}

	/**
	 * These view-animation callbacks are required by the listener interface and do nothing.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
