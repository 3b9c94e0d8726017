package com.galvizo.surveyrewards;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity that only shows the no_sdcard layout and has no other behavior.
 */
public class NoSDCard extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.no_sdcard);
    }
}
