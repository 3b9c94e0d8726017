package com.alrevio;

import android.app.Activity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Interstitial - the helper methods to handle check and show an interstitial.
 * 
 */
class AlrevioInterstitial {
	/** Interstitial "ready" flag. */
	static Boolean ready;
	
	/** Interstitial "expiry". */
	static Date expiry = null;
	
	/** Interstitial "adId". */
	static String adId = null;
	
	/** Interstitial "src" parameter. */
	private static String source = null;
	
	
	static String orEmpty(String value) {
		return value == null ? "" : value;
	}
	
	
	static String urlEncode(String value) {
		try {
			// URLEncoder writes a space as '+' and a literal '+' as %2B, so this replacement only
			// turns spaces into %20.
			return URLEncoder.encode(value, "utf-8").replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
	
	
	/** Callback listener for the result of checkInterstitial. */
	public interface Listener {
		void onFinished(Alrevio.Status status);
	}
	
	
	/** Requests an interstitial for the given source and reports the result to the listener. */
	public static void checkInterstitial(String src, String action, Map<String, String> options, Listener listener) {
		// Makes sure the device info instance exists
		AlrevioDeviceInfo.getInstance();
		// This is stored before the request is sent, so showInterstitial uses the latest src
		// whatever the request's result.
		source = src;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("src", src);
		params.put("device_platform", AlrevioDeviceInfo.getDevicePlatform());
		params.put("format", "interstitial");
		if (action != null) {
			params.put("action", action);
		}
		params.put("sdk_version", "3.2");
		// fillParams rewrites the sdk_version and device_platform set above. Options go in last,
		// so they override any key, src included.
		AlrevioHeaders.fillParams(params);
		if (options != null) {
			for (Map.Entry<String, String> option : options.entrySet()) {
				params.put(option.getKey(), option.getValue());
			}
		}
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("sdk_version", "3.2");
		String pName = "checkInterstitial: " + src;
		AdRequest2 adRequest = new AdRequest2(pName);
		String url = AdRequest2.buildUrl("https://a.adserver.example/adpick" + "/media.json", params);
		adRequest.send(url, headers, new AdRequest2.ResponseCallback(listener, pName));
	}
	
	
	public static void showInterstitial(Activity activity) {
		if (source != null && adId != null) {
			AlrevioActivity.launch(activity, source, true, adId);
		} else {
			Alrevio.notifyStatus(Alrevio.Status.NotAvailable);
		}
	}
	
	
	public static Boolean isAvailable() {
		if (expiry != null) {
			Date current = new java.util.Date();
			// ready is only read once expiry is set. Both a future expiry and ready are needed.
			if (current.before(expiry) && ready) {
				return true;
			}
		}
		return false;
	}
	
	
	/** Reset all the settings. */
	public static void reset() {
		// source is kept, so showInterstitial waits only for adId to be set again.
		expiry = null;
		ready = false;
		adId = null;
	}
}
