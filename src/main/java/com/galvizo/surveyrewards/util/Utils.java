package com.galvizo.surveyrewards.util;

import android.content.Context;

public class Utils {

	public static int getScreenWidth(Context context) {
		// Width in raw pixels, not dp. It follows the current orientation.
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
