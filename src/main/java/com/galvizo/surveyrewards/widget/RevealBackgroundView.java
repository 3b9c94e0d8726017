/*
 * Paints a white circle that grows from a given point until it covers the view, then fills the
 * whole rectangle. startFromLocation records the centre and animates the radius through
 * setCurrentRadius, and each step triggers a redraw. The state goes from not started to fill
 * started to finished, and the listener hears only real changes. setToFinishedFrame skips the
 * animation and jumps straight to the full fill.
 */
package com.galvizo.surveyrewards.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

/**
 * Fills the view with a circle growing from a start point, reporting the reveal state.
 */
public class RevealBackgroundView extends View {

	public static final int STATE_NOT_STARTED = 0;
	public static final int STATE_FILL_STARTED = 1;
	public static final int STATE_FINISHED = 2;

	/**
	 * Length of the reveal animation in milliseconds.
	 */
	private static final int FILL_TIME = 400;

	private final Paint fillPaint = new Paint();
	private int state = STATE_NOT_STARTED;
	private int currentRadius;
	private int startLocationX;
	private int startLocationY;
	private OnStateChangeListener onStateChangeListener;

	public RevealBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.WHITE);
	}

	/**
	 * Expects at least two entries, x then y, which become the circle's centre when it is drawn.
	 */
	public void startFromLocation(int[] tapLocationOnScreen) {
		// The state changes before the animation starts, so the listener is told about the fill
		// before any frame is drawn.
		changeState(STATE_FILL_STARTED);
		startLocationX = tapLocationOnScreen[0];
		startLocationY = tapLocationOnScreen[1];
		// The animator finds setCurrentRadius by the property name "currentRadius", so renaming
		// that setter stops the animation. The end value of width plus height always exceeds the
		// diagonal: for a 300x400 view, 700 is greater than 500, so the circle covers the view
		// from any centre inside it.
		ObjectAnimator revealAnimator = ObjectAnimator.ofInt(this, "currentRadius", 0, getWidth() + getHeight()).setDuration(FILL_TIME);
		// The radius grows slowly at first and speeds up toward the end.
		revealAnimator.setInterpolator(new AccelerateInterpolator());
		revealAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// This also runs when the animation is cancelled.
				changeState(STATE_FINISHED);
			}
		});
		revealAnimator.start();
	}

	public void setToFinishedFrame() {
		changeState(STATE_FINISHED);
		// Triggers a redraw so the full rectangle appears without waiting for an animation frame.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Once finished, the whole view is filled, whatever the last radius was.
		if (state == STATE_FINISHED) {
			canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
		} else {
			canvas.drawCircle(startLocationX, startLocationY, currentRadius, fillPaint);
		}
	}

	private void changeState(int state) {
		// Setting the same state again does not call the listener a second time.
		if (this.state == state) {
			return;
		}
		this.state = state;
		if (onStateChangeListener != null) {
			onStateChangeListener.onStateChange(state);
		}
	}

	/** Animated by startFromLocation. */
	public void setCurrentRadius(int radius) {
		this.currentRadius = radius;
		// Each animated value triggers a redraw of the circle.
		invalidate();
	}

	public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
		this.onStateChangeListener = onStateChangeListener;
	}

	public interface OnStateChangeListener {
		void onStateChange(int state);
	}
}
