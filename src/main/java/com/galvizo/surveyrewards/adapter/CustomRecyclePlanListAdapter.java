/*
 * Lists recharge plans in a RecyclerView, each row showing the validity, a combined description
 * line and the amount. The plan list is given at construction and can be replaced with setData,
 * which does not notify the view. Each row is tagged with its Plan, and a click passes that Plan
 * to the hosting activity, which must be a PlansActivity. Rows slide up and fade in, staggered by
 * position, until the first entrance animation finishes.
 */
package com.galvizo.surveyrewards.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Typeface;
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
import com.galvizo.surveyrewards.BatwaApplication;
import com.galvizo.surveyrewards.PlansActivity;
import com.galvizo.surveyrewards.R;
import com.galvizo.surveyrewards.model.Plan;

import java.util.ArrayList;
import java.util.List;

public class CustomRecyclePlanListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>   implements View.OnClickListener,
		Animation.AnimationListener {
	private Activity activity;
	private LayoutInflater inflater;
	ImageLoader imageLoader = BatwaApplication.getApplication()
			.getImageLoader();
	private List<Plan> movieItems;

	/**
	 * The given list is kept by reference; null is allowed and shows no rows.
	 */
	public CustomRecyclePlanListAdapter(Activity activity , List<Plan> planList) {
		this.activity = activity;
		this.movieItems=planList;
	}

	/**
	 * Replaces the list without notifying, so the view keeps showing old rows until the caller
	 * triggers a refresh.
	 */
	public void setData(ArrayList<Plan> movieItems) {
		this.movieItems = movieItems;
	}

	/**
	 * The tag is the Plan set during binding, so the activity gets the object itself rather than a
	 * position.
	 */
	@Override
	public void onClick(View clickedView) {
		((PlansActivity) activity).onItemClick((Plan) clickedView.getTag());
	}


	/**
	 * Both animations are reloaded on each bind with this adapter as listener; this class never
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
		TextView rating;
		TextView t_Payout;

		public CellFeedViewHolder(View convertView) {
			super(convertView);
			title = (TextView) convertView.findViewById(R.id.title);
			rating = (TextView) convertView.findViewById(R.id.rating);
			t_Payout = (TextView) convertView.findViewById(R.id.payout);
		}

	}


	/**
	 * Set by the first finished entrance animation and never cleared here, which stops all later
	 * ones.
	 */
	private boolean animationsLocked = false;
	private boolean delayEnterAnimation = true;

	/**
	 * Highest position animated so far; earlier rows are not animated again.
	 */
	private int lastAnimatedPosition = -1;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,
								 final int position) {

		// The property animation calls need API level 11, so older devices skip the animation.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			runEnterAnimation(holder.itemView, position);
		}
		CellFeedViewHolder cellHolder = (CellFeedViewHolder) holder;

		Typeface tf = Typeface.createFromAsset(activity
				.getAssets(), "Rupee_Foradian.ttf");
		cellHolder.t_Payout.setTypeface(tf);

		enterAnim = AnimationUtils.loadAnimation(activity,
				R.anim.animation_enter);
		enterAnim.setAnimationListener(this);

		leaveAnim = AnimationUtils.loadAnimation(activity,
				R.anim.animation_leave);
		leaveAnim.setAnimationListener(this);

		// getting plan data for the row
		Plan m = movieItems.get(position);

		// Example: validity "28 days", description "Full talktime", talktime 100 and amount 99
		// give the title "Validity : 28 days" and the line "Full talktime | Talktime :100 |
		// Talktime Validity : 28 days". The payout shows the rs string, a space and 99.
		cellHolder.title.setText("Validity : "
				+ m.getRecharge_validity());

		cellHolder.rating.setText(m.getRecharge_description() + " | Talktime :"
				+ m.getRecharge_talktime() + " | Talktime Validity : "
				+ m.getRecharge_validity());

		cellHolder.t_Payout.setText(activity.getResources().getString(R.string.rs) + " " + m.getRecharge_amount());

		// The tag is reset on each bind because a recycled holder may now show a different plan.
		cellHolder.itemView.setTag(m);
		cellHolder.itemView.setOnClickListener(this);

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated without attaching it to the parent, so the row takes the RecyclerView's layout
		// params.
		View convertView = LayoutInflater.from(activity)
				.inflate(R.layout.plan_list_row, parent, false);
		return new CellFeedViewHolder(convertView);
	}

	private void runEnterAnimation(View view, int position) {
		if (animationsLocked) return;

		if (position > lastAnimatedPosition) {
			lastAnimatedPosition = position;
			// Example: position 0 has a start delay of 80 × 0 = 0 ms, so the first row begins
			// moving at once, 800 pixels below its place.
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
							// The first animation to end locks out every later one.
							animationsLocked = true;
						}
					})
					.start();
		}
	}


	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes whenever plans are reordered.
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
