/*
 * Binds offers into RecyclerView rows that show a thumbnail, title, two text lines and a payout in
 * a typeface loaded from assets. setData replaces the list and refreshes. Each bound row is tagged
 * with its position, and a click hands that position and the row view to the hosting activity,
 * which must be a POKKTLaunchActivity or the cast fails. Rows slide in staggered by position the
 * first time they appear, until the first entrance animation completes.
 */
package com.galvizo.surveyrewards.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.paginate.recycler.LoadingListItemCreator;
import com.galvizo.surveyrewards.BatwaApplication;
import com.galvizo.surveyrewards.POKKTLaunchActivity;
import com.galvizo.surveyrewards.R;
import com.galvizo.surveyrewards.model.Offer;

import java.util.ArrayList;
import java.util.List;

public class CustomRecycleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements View.OnClickListener, Animation.AnimationListener, LoadingListItemCreator {
	/**
	 * Log tag for the bind traces in onBindViewHolder.
	 */
	public static final String TAG = "CustomRecycleListAdapter";
	private Activity activity;
	private LayoutInflater inflater;
	private ImageLoader imageLoader = BatwaApplication.getApplication()
			.getImageLoader();
	private List<Offer> movieItems;

	public CustomRecycleListAdapter(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Keeps the list by reference and redraws all rows; a null list shows nothing.
	 */
	public void setData(ArrayList<Offer> movieItems) {
		this.movieItems = movieItems;
		notifyDataSetChanged();
	}

	@Override
	public void onClick(View clickedView) {
		// The tag is the position set in onBindViewHolder. The activity receives that position
		// together with the clicked row view.
		final int position = (Integer) clickedView.getTag();
		((POKKTLaunchActivity)activity).onItemClick(position, clickedView);
	}

	@Override
	public int getItemCount() {
		if (movieItems != null)
			return movieItems.size();
		else
			return 0;
	}

	/**
	 * Both animations are reloaded on each bind with this adapter as listener; this class never
	 * starts them.
	 */
	private Animation enterAnim;
	private Animation leaveAnim;

	public static class CellFeedViewHolder extends RecyclerView.ViewHolder {
		private TextView title;
		private TextView rating;
		private TextView genre;
		private NetworkImageView thumbNail;
		private TextView t_Payout;

		public CellFeedViewHolder(View convertView) {
			super(convertView);
			thumbNail = (NetworkImageView) convertView.findViewById(R.id.thumbnail);
			title = (TextView) convertView.findViewById(R.id.title);
			rating = (TextView) convertView.findViewById(R.id.rating);
			genre = (TextView) convertView.findViewById(R.id.genre);
			t_Payout = (TextView) convertView.findViewById(R.id.payout);
		}
	}

	/**
	 * Becomes true when the first entrance animation ends and is never reset here, which turns off
	 * all later entrance animations.
	 */
	private boolean animationsLocked = false;
	private boolean delayEnterAnimation = true;

	/**
	 * Highest position animated so far; rows at or below it appear without motion when scrolled
	 * back to.
	 */
	private int lastAnimatedPosition = -1;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,
								 final int position) {

		// The property animation calls need API level 11, so below that rows bind without
		// animation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			runEnterAnimation(holder.itemView, position);
		}
		CellFeedViewHolder cellHolder = (CellFeedViewHolder) holder;
		// The typeface is created from the asset on every bind rather than kept.
		Typeface tf = Typeface.createFromAsset(activity.getAssets(),
				"Rupee_Foradian.ttf");
		cellHolder.t_Payout.setTypeface(tf);
		enterAnim = AnimationUtils.loadAnimation(activity,
				R.anim.animation_enter);
		enterAnim.setAnimationListener(this);

		leaveAnim = AnimationUtils.loadAnimation(activity,
				R.anim.animation_leave);
		leaveAnim.setAnimationListener(this);

		// This would throw with no list, but getItemCount is then zero, so no bind happens before
		// setData.
		Offer m = movieItems.get(position);
		Log.d(TAG, "Bind View Holder :: " + m.getTitle());
		cellHolder.thumbNail.setImageUrl(m.getThumbnailUrl(), imageLoader);
		cellHolder.title.setText(m.getTitle());
		cellHolder.rating.setText(m.getLine2());
		cellHolder.genre.setText(m.getLine3());
		// Logs the like-payout flag next to the payout text for every bound row.
		Log.d(TAG, "Has Like Payout ::  " + m.hasLikePayout() + "   Payout Text ::  " + m.getPayoutText(activity));
		cellHolder.t_Payout.setText(m.getPayoutText(activity));
		// The tag is set again on each bind because a reused holder may now stand for another
		// position.
		cellHolder.itemView.setTag(position);
		cellHolder.itemView.setOnClickListener(this);

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated without attaching it to the parent, so the row gets the RecyclerView's layout
		// params.
		View convertView = LayoutInflater.from(activity)
				.inflate(R.layout.list_row, parent, false);
		return new CellFeedViewHolder(convertView);
	}

	private void runEnterAnimation(View view, int position) {
		if (animationsLocked) return;

		if (position > lastAnimatedPosition) {
			lastAnimatedPosition = position;
			// Example: position 5 starts 800 pixels below its place and invisible, waits 80 × 5 =
			// 400 ms, then rises and fades in over 500 ms with a strong deceleration.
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
							// The first animation to finish sets the lock, so rows bound after
							// that appear at once.
							animationsLocked = true;
						}
					})
					.start();
		}
	}

	/**
	 * These view-animation callbacks are required by the listener interface and have no effect.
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

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it is not stable when items move.
		return position;
	}

}
