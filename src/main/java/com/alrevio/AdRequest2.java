/*
 * Sends a GET to the ad server on a new thread named after the request, reading the body only for
 * a 200 answer, then passes the status and body to a ResponseCallback. That callback moves to the
 * main thread and calls AlrevioInterstitial.reset. It stores the ad id, expiry and ready flag only
 * when a non-empty ad_id is parsed, which is the one case reported as Available.
 */
package com.alrevio;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Map;

/**
 * AdRequest2 - a GET request to the ad server, run on a background thread.
 * 
 */
class AdRequest2 {
	/**
	 * Used as the worker thread's name and as the prefix of logged warnings.
	 */
	private final String name;
	
	
	AdRequest2(String name) {
		this.name = name;
	}
	
	
	/**
	 * Appends each entry as key=value, with key and value passed through
	 * AlrevioInterstitial.urlEncode, '?' before the first entry and '&' before the rest. Two
	 * entries give base?k1=v1&k2=v2 in the map's iteration order, and an empty map returns base
	 * unchanged.
	 */
	static String buildUrl(String base, Map<String, String> params) {
		StringBuilder url = new StringBuilder(base);
		String separator = "?";
		for (Map.Entry<String, String> param : params.entrySet()) {
			url.append(separator).append(AlrevioInterstitial.urlEncode(param.getKey())).append('=').append(AlrevioInterstitial.urlEncode(param.getValue()));
			separator = "&";
		}
		return url.toString();
	}
	
	
	void send(final String url, final Map<String, String> headers, final ResponseCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Zero and null remain the result when the connection fails before a response code
				// is read, so the callback still runs after an IOException.
				int status = 0;
				String body = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					for (Map.Entry<String, String> header : headers.entrySet()) {
						connection.setRequestProperty(header.getKey(), header.getValue());
					}
					status = connection.getResponseCode();
					if (status == HttpURLConnection.HTTP_OK) {
						InputStream in = connection.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						for (int n; (n = in.read(buffer)) != -1; ) {
							out.write(buffer, 0, n);
						}
						in.close();
						body = out.toString("UTF-8");
					}
					connection.disconnect();
				} catch (IOException e) {
					Log.w("Alrevio", name + ": " + e);
				}
				callback.onResponse(status, body);
			}
		}, name).start();
	}
	
	
	/** Takes the ad server's answer {"ad_id": "...", "expires_in": seconds} and reports the status on the main thread. */
	static class ResponseCallback {
		private final AlrevioInterstitial.Listener listener;
		private final String name;
		
		
		ResponseCallback(AlrevioInterstitial.Listener listener, String name) {
			this.listener = listener;
			this.name = name;
		}
		
		
		void onResponse(final int status, final String body) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Alrevio.Status result = Alrevio.Status.NotAvailable;
					AlrevioInterstitial.reset();
					if (status == HttpURLConnection.HTTP_OK) {
						try {
							JSONObject json = new JSONObject(body);
							// A missing ad_id gives an empty string, so the result stays
							// NotAvailable.
							String adId = json.optString("ad_id");
							if (!adId.isEmpty()) {
								AlrevioInterstitial.adId = adId;
								// Seconds become milliseconds from now: expires_in 300 sets the
								// expiry 300000 ms ahead, and a missing value gives 0, an expiry
								// of now.
								AlrevioInterstitial.expiry = new Date(System.currentTimeMillis() + json.optLong("expires_in") * 1000);
								AlrevioInterstitial.ready = true;
								result = Alrevio.Status.Available;
							}
						} catch (JSONException e) {
							Log.w("Alrevio", name + ": " + e);
						}
					}
					listener.onFinished(result);
				}
			});
		}
	}
}
