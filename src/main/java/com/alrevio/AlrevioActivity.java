/*
 * Builds a simple screen in code, with a text line and a Close button, from the extras that launch
 * puts in the Intent. Opening it reports Shown and closing it reports Closed through
 * Alrevio.notifyStatus, and an interstitial also calls AlrevioInterstitial.reset.
 */
package com.alrevio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * AlrevioActivity - the SDK's ad screen: shows the interstitial or the offer wall it was given.
 * A plain stand-in renderer for the ad service's content.
 */
public class AlrevioActivity extends Activity {
	
	static void launch(Activity activity, String source, boolean interstitial, String adId) {
		Intent intent = new Intent(activity, AlrevioActivity.class);
		intent.putExtra("source", source);
		intent.putExtra("interstitial", interstitial);
		intent.putExtra("adId", adId);
		activity.startActivity(intent);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		boolean interstitial = intent.getBooleanExtra("interstitial", false);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		TextView text = new TextView(this);
		// An interstitial reads as "Ad <adId> (<source>)" and anything else as "Offers
		// (<source>)"; a missing extra prints as null.
		text.setText(interstitial ? "Ad " + intent.getStringExtra("adId") + " (" + intent.getStringExtra("source") + ")" : "Offers (" + intent.getStringExtra("source") + ")");
		layout.addView(text);
		Button close = new Button(this);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(close);
		setContentView(layout);
		if (interstitial) {
			// An interstitial is shown once
			AlrevioInterstitial.reset();
		}
		Alrevio.notifyStatus(Alrevio.Status.Shown);
	}
	
	
	@Override
	public void finish() {
		// Back also goes through finish by default, so it sends Closed just as the button does.
		super.finish();
		Alrevio.notifyStatus(Alrevio.Status.Closed);
	}
}
