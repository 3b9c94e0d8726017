package com.alrevio;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * AlrevioDeviceInfo - the device values sent with an ad request.
 * 
 */
final class AlrevioDeviceInfo {
	/** The application context, given by Alrevio.init. */
	static Context context;
	
	private static AlrevioDeviceInfo instance = null;
	
	
	/**
	 * A single lazily created instance, synchronized so concurrent callers get the same one. The
	 * getters using context need Alrevio.init first, or they throw NullPointerException.
	 */
	static synchronized AlrevioDeviceInfo getInstance() {
		if (instance == null) {
			instance = new AlrevioDeviceInfo();
		}
		return instance;
	}
	
	
	static String getDevicePlatform() {
		return "android";
	}
	
	
	String getClientType() {
		// A smallest width of 600dp or more counts as a tablet.
		return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "phone";
	}
	
	
	/** The device id. */
	String getUixe() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	
	String getPixe() {
		return Build.FINGERPRINT;
	}
	
	
	String getDixe() {
		return Build.SERIAL;
	}
	
	
	/** The mobile network operator (MCC+MNC). */
	String getNixe() {
		// Can be empty when no network is registered.
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
	}
	
	
	String getUserAgent() {
		// Null when the property is not set.
		return System.getProperty("http.agent");
	}
	
	
	/** No Google Play services lookup. */
	String getAdvertisingId() {
		return null;
	}
	
	
	boolean isTrackingLimited() {
		return false;
	}
	
	
	String getPackageName() {
		return context.getPackageName();
	}
	
	
	String getCountryCode() {
		return Locale.getDefault().getCountry();
	}
	
	
	String getCurrentLocale() {
		return Locale.getDefault().toString();
	}
	
	
	/** Set on an emulator. */
	boolean isEixeBitSet() {
		// Only a fingerprint starting with "generic" counts.
		return Build.FINGERPRINT.startsWith("generic");
	}
}
