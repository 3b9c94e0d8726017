/*
 * Image view whose height follows a stored width-to-height ratio, so its space keeps the right
 * shape before the bitmap arrives. Without both sizes, normal ImageView measuring applies. The
 * animated setter fades the bitmap in.
 */
package com.galvizo.surveyrewards.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * ImageView that takes its height from the image's stored size, keeping the aspect ratio before
 * the image has loaded.
 */
public class STGVImageView extends ImageView {

	private int mWidth;
	private int mHeight;

	public STGVImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void setHeight(int height) {
		mHeight = height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both sizes must be non-zero; this also keeps the division below from dividing by zero.
		if (mWidth != 0 && mHeight != 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// The height is multiplied before dividing: a width of 300 with a stored 400x600 gives
			// 300*600/400 = 450, truncated to an int.
			setMeasuredDimension(width, width * mHeight / mWidth);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setImageBitmapwithAnimation(Bitmap bitmap) {
		setImageBitmap(bitmap);
		AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
		// The fade-in lasts 300 ms.
		fadeIn.setDuration(300);
		startAnimation(fadeIn);
	}
}
