/*
 * Public entry point of the SDK. init stores the application context for the device lookups.
 * loadInterstitial records one app listener and forwards each status from the interstitial check
 * to it through notifyStatus. showInterstitial and showOffers hand off to the interstitial code
 * and to AlrevioActivity, whose Shown and Closed statuses reach the same listener.
 */
package com.alrevio;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Alrevio - the public entry point of the SDK for the app.
 * 
 */
public class Alrevio {
	public enum Status { Available, NotAvailable, Shown, Closed }
	
	/** Receives the interstitial status, on the main thread. */
	public interface Listener {
		void onStatus(Status status);
	}
	
	/**
	 * Only the latest listener is kept: each loadInterstitial call replaces it, and it stays set
	 * after the load finishes.
	 */
	private static Listener listener = null;
	
	
	public static void init(Context context) {
		AlrevioDeviceInfo.context = context.getApplicationContext();
	}
	
	
	public static void loadInterstitial(String source, Listener statusListener) {
		listener = statusListener;
		AlrevioInterstitial.checkInterstitial(source, null, null, new AlrevioInterstitial.Listener() {
			@Override
			public void onFinished(Status status) {
				notifyStatus(status);
			}
		});
	}
	
	
	public static boolean isInterstitialAvailable() {
		return AlrevioInterstitial.isAvailable();
	}
	
	
	public static void showInterstitial(Activity activity) {
		AlrevioInterstitial.showInterstitial(activity);
	}
	
	
	/** Shows the offer wall. */
	public static void showOffers(Activity activity, String source) {
		AlrevioActivity.launch(activity, source, false, null);
	}
	
	
	static void notifyStatus(final Status status) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onStatus(status);
				}
			}
		});
	}
}
