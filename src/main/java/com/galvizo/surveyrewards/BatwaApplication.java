/*
 * Process-wide setup and shared services. onCreate stores the instance for getApplication,
 * registers the Parse subclasses, starts Parse from manifest meta-data and initialises the ad SDK.
 * It keeps the pending offer's package and transaction id in the default shared preferences until
 * userActionCompleted reports the action and clears both, and it lazily creates one image loader
 * and one analytics tracker. Interstitial calls go to the ad SDK, and only the Available status is
 * forwarded to the caller.
 */
package com.galvizo.surveyrewards;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.LruCache;

import com.alrevio.Alrevio;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.galvizo.surveyrewards.model.BatuwaActivity;
import com.galvizo.surveyrewards.model.BatuwaUser;
import com.galvizo.surveyrewards.model.Deposit;
import com.galvizo.surveyrewards.model.Offer;
import com.galvizo.surveyrewards.model.Operator;
import com.galvizo.surveyrewards.model.Plan;
import com.galvizo.surveyrewards.model.Post;
import com.galvizo.surveyrewards.model.UserPhoto;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.parse.FunctionCallback;
import com.parse.Parse;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.HashMap;

public class BatwaApplication extends Application {

	// Same key as Settings.PACKAGE_NAME, in the same default preferences file.
	private static final String PACKAGE_NAME = "PackageName";
	/**
	 * Key of the pending offer's transaction id, removed together with the package key by
	 * userActionCompleted.
	 */
	private static final String TRANSACTION_ID = "TransactionID";

	/**
	 * Set in onCreate, so getApplication returns null before the application object is created.
	 */
	private static BatwaApplication _application;

	/**
	 * Held only in memory, so it is lost when the process ends.
	 */
	private boolean _refreshTab;
	private ImageLoader _imageLoader;
	private Tracker _tracker;

	public static BatwaApplication getApplication() {
		return _application;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		_application = this;

		// Parse requires subclasses to be registered before Parse.initialize, which is why this
		// comes first.
		ParseObject.registerSubclass(Offer.class);
		ParseObject.registerSubclass(UserPhoto.class);
		ParseObject.registerSubclass(BatuwaActivity.class);
		ParseObject.registerSubclass(Plan.class);
		ParseObject.registerSubclass(Operator.class);
		ParseObject.registerSubclass(Deposit.class);
		ParseObject.registerSubclass(Post.class);

		Bundle settings;
		try {
			// The Parse application id, client key and server URL come from the manifest's
			// application meta-data.
			settings = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			// Looking up the app's own package is not expected to fail; if it does, startup stops
			// with an unchecked error.
			throw new IllegalStateException(e);
		}
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(settings.getString("com.parse.APPLICATION_ID"))
				.clientKey(settings.getString("com.parse.CLIENT_KEY"))
				.server(settings.getString("com.parse.SERVER_URL"))
				.build());

		Alrevio.init(this);
	}

	public boolean isRefreshTab() {
		return _refreshTab;
	}

	public void setRefreshTab(boolean refreshTab) {
		_refreshTab = refreshTab;
	}

	public void showDialog(Context context, String msg, String title) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton("OK", null).show();
	}

	public boolean hasInviteSrc() {
		return ParseUser.getCurrentUser().has("inviteSrcID");
	}

	private SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	/** Remembers the package of the app an app_download offer installs; the offer keeps it in "meta". */
	public void saveCurrentOfferPackage(Offer offer) {
		// commit writes to disk synchronously on the calling thread.
		getPreferences().edit().putString(PACKAGE_NAME, offer.getMetaDataForOffer()).commit();
	}

	public String getCurrentOfferPackage() {
		// Returns an empty string when no offer is pending, whereas the transaction id defaults to
		// null.
		return getPreferences().getString(PACKAGE_NAME, "");
	}

	public void saveCurrentTransaction(String transactionID) {
		getPreferences().edit().putString(TRANSACTION_ID, transactionID).commit();
	}

	public String getCurrentTransactionID() {
		return getPreferences().getString(TRANSACTION_ID, null);
	}

	/** Tells the backend the offer's action is done (it credits the payout) and forgets the offer. */
	public void userActionCompleted(String tid) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("transactionId", tid);
		// The result is only logged, and the preferences below are cleared at once, whether or not
		// the call succeeds.
		ParseCloud.callFunctionInBackground("userActionCompleted", params, new FunctionCallback<String>() {
			public void done(String result, ParseException e) {
				Log.v("BatwaApplication", "userActionCompleted :: " + result + "  " + e);
			}
		});
		getPreferences().edit().remove(PACKAGE_NAME).remove(TRANSACTION_ID).commit();
	}

	public ImageLoader getImageLoader() {
		if (_imageLoader == null) {
			_imageLoader = new ImageLoader(Volley.newRequestQueue(this), new ImageLoader.ImageCache() {
				// Holds at most 20 bitmaps, because LruCache counts entries when sizeOf is not
				// overridden.
				private final LruCache<String, Bitmap> _cache = new LruCache<String, Bitmap>(20);

				public Bitmap getBitmap(String url) {
					return _cache.get(url);
				}

				public void putBitmap(String url, Bitmap bitmap) {
					_cache.put(url, bitmap);
				}
			});
		}
		return _imageLoader;
	}

	public Tracker getDefaultTracker() {
		if (_tracker == null) {
			// Created on first use from the ga_tracking_id string and reused afterwards.
			_tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
		}
		return _tracker;
	}

	public String getCurrentWalletValue() {
		// With no logged-in user, the text "Loading" is returned instead of an amount.
		if (ParseUser.getCurrentUser() == null) {
			return "Loading";
		}
		return "" + BatuwaUser.getCurrentUser().getMoneyInSecureWallet();
	}

	public void loadInterstitial(Activity activity, final LoadListner listener) {
		// The calling screen's simple class name is sent as the ad source.
		Alrevio.loadInterstitial(activity.getClass().getSimpleName(), new Alrevio.Listener() {
			@Override
			public void onStatus(Alrevio.Status status) {
				// NotAvailable, Shown and Closed are dropped, so the caller hears nothing when no
				// ad is ready.
				if (status == Alrevio.Status.Available) {
					listener.onAddLoaded();
				}
			}
		});
	}

	public void showInterstitial(Activity activity) {
		// Shows nothing when no interstitial is ready, and the caller is not told.
		if (Alrevio.isInterstitialAvailable()) {
			Alrevio.showInterstitial(activity);
		}
	}
}
