/*
 * Static helpers with no state of their own. They measure the toolbar and screen, open the store
 * page or a support e-mail, copy text to the clipboard, test strings and JSON arrays, check
 * e-mails against the current remote config and check installed packages. Each reads what it needs
 * from the context or activity it is given, from the application singleton or from the cached
 * Parse config.
 */
package com.galvizo.surveyrewards.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;

import com.alrevio.Alrevio;
import com.galvizo.surveyrewards.BatwaApplication;
import com.galvizo.surveyrewards.R;
import com.parse.ParseConfig;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class Util {

	public static int getToolbarHeight(Context context) {
		// Resolves the theme's actionBarSize attribute into a single-entry array.
		TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(new int[]{R.attr.actionBarSize});
		// Falls back to 0 when the theme leaves the attribute unset; the float in pixels is
		// truncated to an int.
		int toolbarHeight = (int) styledAttributes.getDimension(0, 0);
		// The attributes are recycled only after they have been read; they must not be used after
		// this call.
		styledAttributes.recycle();
		return toolbarHeight;
	}

	/** Opens the app's store page, as SplashActivity's update dialog does. */
	public static void rateAppRequested(Activity activity) {
		final String packageName = activity.getPackageName();
		// The market scheme needs a store app to handle it; without one, startActivity throws and
		// the web page for the same package id opens instead.
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException anfe) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
		}
	}

	public static void emailSupportRequested(Activity activity) {
		// SENDTO with a mailto URI limits the possible handlers to e-mail apps.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", activity.getString(R.string.support_email), null));
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " Support");
		activity.startActivity(Intent.createChooser(intent, "Email Support"));
	}

	public static void copyToClipboard(String text) {
		ClipboardManager clipboard = (ClipboardManager) BatwaApplication.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied text also serves as the clip's label.
		clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
	}

	public static boolean isStringEmpty(String str) {
		// A string of only whitespace counts as empty, so "  " returns true, and so does null.
		return str == null || str.trim().length() == 0;
	}

	/** A missing array contains nothing. */
	public static boolean containsInArray(JSONArray array, String value) {
		if (array == null) {
			return false;
		}
		for (int i = 0; i < array.length(); i++) {
			// Elements are compared in their string form, so the number 5 in the array matches
			// "5".
			if (value.equals(array.optString(i))) {
				return true;
			}
		}
		return false;
	}

	/** Returns a copy of the array without the value. */
	public static JSONArray removeFromArray(JSONArray array, String value) {
		JSONArray result = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			// Every matching element is dropped, so ["a","b","a"] without "a" gives ["b"]; unlike
			// containsInArray, the array must not be null here.
			if (!value.equals(array.optString(i))) {
				// Keeps the original element object, not its string form.
				result.put(array.opt(i));
			}
		}
		return result;
	}

	/** The blocked addresses are the Parse Config list "blocked_email_addresses"; none by default. */
	public static boolean isBlockedEmailAddress(String email) {
		// Reads the most recently fetched config without a network call, and the list defaults to
		// empty when the key is missing.
		List<String> blocked = ParseConfig.getCurrentConfig().getList("blocked_email_addresses", new ArrayList<String>());
		return blocked.contains(email);
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			// Flags of 0 are enough, because only whether the lookup throws matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static void showAarkiAds(Activity activity) {
		Alrevio.showOffers(activity, activity.getClass().getSimpleName());
	}
}
