package com.galvizo.surveyrewards;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity that only shows the no_camera layout and has no other behavior.
 */
public class NoCamera extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.no_camera);
    }
}
