package com.alrevio;

import android.os.Build;
import android.os.HandlerThread;

import java.util.HashMap;

/**
 * AlrevioHeaders - this class is used to collect device info and prepare the common request parameters.
 * 
 */
final class AlrevioHeaders extends HandlerThread {
	
	private static void putIfNotNull(HashMap<String, String> params, String key, String value) {
		if (value != null) {
			params.put(key, value);
		}
	}
	
	
	/** XORs each character with the key and hex-encodes the result. */
	private static String xorHex(String str) {
		String key = "Z.*m_R/u%#6wX]^Rk-phjk}>kn[RNw=*w|x;NoE@";
		str = AlrevioInterstitial.orEmpty(str);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			// & binds tighter than ^, so only the key char is masked. Input chars below 0x100 give
			// two hex digits each, and the 40-char key repeats from index 40.
			sb.append(String.format("%02x", str.charAt(i) ^ key.charAt(i % key.length()) & 0xFF));
		}
		return sb.toString();
	}
	
	
	/** 
	 * Prepares the common parameters for an ad request. 
	 * @param params - the needed parameters will be added to the map. 
	 */
    static void fillParams(HashMap<String, String> params) {
    	AlrevioDeviceInfo info = AlrevioDeviceInfo.getInstance();
		params.put("sdk_version", "3.2");
		params.put("device_platform", AlrevioDeviceInfo.getDevicePlatform());
		params.put("device_model", Build.MODEL);
		params.put("device_manufacturer", Build.MANUFACTURER);
		params.put("device_brand", Build.BRAND);
		params.put("device_product", Build.PRODUCT);
		putIfNotNull(params, "client_type", info.getClientType());
		// xorHex turns null into "", so these four keys are always sent, with an empty value when
		// the getter returns null.
		putIfNotNull(params, "uixe", xorHex(info.getUixe()));
		putIfNotNull(params, "pixe", xorHex(info.getPixe()));
		putIfNotNull(params, "dixe", xorHex(info.getDixe()));
		putIfNotNull(params, "nixe", xorHex(info.getNixe()));
		putIfNotNull(params, "user_agent", AlrevioDeviceInfo.getInstance().getUserAgent());
		putIfNotNull(params, "advertising_id", info.getAdvertisingId());
		params.put("tracking_limited", info.isTrackingLimited() ? "y" : "n");
		params.put("package_name", AlrevioInterstitial.orEmpty(info.getPackageName()));
		params.put("country_code", AlrevioInterstitial.orEmpty(info.getCountryCode()));
		params.put("current_locale", AlrevioInterstitial.orEmpty(info.getCurrentLocale()));
		// The value is the bit plus an even number from 0 to 100, so only its parity carries the
		// bit. With the bit set and a random 7, it becomes "15".
		putIfNotNull(params, "eixe", xorHex(Integer.toString((info.isEixeBitSet() ? 1 : 0) + (int) (Math.random() * 51) * 2)));
    }

	protected AlrevioHeaders() {
		super(null);
	}
}
