/*
 * Shows an animated loader, then makes sure a user session exists and compares the installed
 * version code with the remote config before moving on. onStart posts a 100 ms delayed task that
 * calls ensureLogin from the base class. A login error is shown in a dialog and ends the flow
 * there. Otherwise, an installed version below the config's current version opens
 * showUpdateDialog, which is mandatory when the version is also below the lowest supported one.
 * Every other case goes straight to showOfferWall.
 */
package com.galvizo.surveyrewards;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galvizo.surveyrewards.model.BatuwaConfig;

import java.io.InputStream;

public class SplashActivity extends BaseActivity {

	private static final String TAG = "SplashActivity--------";
	// Splash screen timer
	protected int _splashTime = 1000;
	private ProgressDialog progDailog;
	/**
	 * Held statically and set in onCreate, so the application context stays reachable without
	 * keeping a reference to this activity.
	 */
	private static Context _applicationContext;
	private AsyncTask<Void, Void, Void> mRegisterTask;
	private Handler mHandler = new Handler();
	private String packageName;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_applicationContext = getApplicationContext();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
		packageName = this.getPackageName();

		ImageView imgView = (ImageView) findViewById(R.id.splashLoadingIndicator);
		// Glide loads the raw loader resource into the indicator view asynchronously.
		Glide.with(this).load(R.raw.loader).into(imgView);
	}

	@Override
	protected void onStart() {
		super.onStart();

		Log.d("SplashActivity", "Inside onStart 111111111");
		// Defers the login and version check by 100 ms, so it runs after onStart has returned and
		// the loader is on screen.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ensureLogin(new IOperationListener() {
					@Override
					public void onBeginOperation() {

					}

					@Override
					public void onOperationCompleted(boolean hadError, Object error) {
						// The flag means "had error": a failed login shows its message and stops
						// here; otherwise the version check runs.
						if (hadError) {
							BatwaApplication.getApplication().showDialog(SplashActivity.this, String.valueOf(error), "Error");
							return;
						}
						try {

							Log.d("SplashActivity", "On Start :: Config ");
							PackageManager pm =getPackageManager();
							PackageInfo pkgInfo = pm.getPackageInfo(getPackageName(), 0);
							int installedVersion = pkgInfo.versionCode;
							int currentVersion = BatuwaConfig.getInstance(SplashActivity.this).getCurrentVersion();
							int lowestVersion = BatuwaConfig.getInstance(SplashActivity.this).getLowestSupportedVersion();
							// Example: with current 14 and lowest 13, installed 12 shows a
							// mandatory dialog, installed 13 shows an optional one, and installed
							// 14 or higher goes straight to the offer wall.
							if(installedVersion < currentVersion){
								showUpdateDialog(installedVersion < lowestVersion ? true : false);
							}else {
								showOfferWall();
							}
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}, 100);
	}

	/**
	 * In mandatory mode there is no Later button and the dialog cannot be cancelled, so Update is
	 * the only way forward. In optional mode, Later dismisses the dialog and continues to the
	 * offer wall.
	 */
	private void showUpdateDialog(boolean mandatory){
		AlertDialog.Builder updateDialog = new AlertDialog.Builder(this);
		updateDialog.setTitle(Html.fromHtml("<font color='#D32F2F'>Update Available</font>"));
		if(!mandatory)
			updateDialog.setMessage(Html.fromHtml("<font color='#000000'>There is a new Update of Batwa available on the Store.</font>"));
		else
			updateDialog.setMessage(Html.fromHtml("<font color='#000000'>There is a new Update of Batwa available on the Store. Please update to continue using the application.</font>"));
		updateDialog.setPositiveButton("Update", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String appName = getPackageName();
				try {
					// The market: scheme opens the store app. When no activity handles it,
					// ActivityNotFoundException switches to the web store URL. finish() then
					// closes the splash in both cases.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
				} catch (android.content.ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
				}
				finish();
			}
		});
		if(!mandatory)
			updateDialog.setNegativeButton("Later",  new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					showOfferWall();
				}
			});
		else
			updateDialog.setCancelable(false);

		updateDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reads a whole asset into a string, using available() as the buffer size. On any exception it
	 * logs the error and returns null.
	 */
	private String readResponseFromAssetsFile(Context context, String fileName) {
		String result = null;
		try {
			InputStream is = context.getAssets().open(fileName);

			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			result = new String(buffer);
		} catch (Exception e) {
			Log.e("LOG_TAG", e.getMessage(), e);
		}
		return result;
	}

	@Override
	protected void requestedPermissionGranted(int requestCode) {
		super.requestedPermissionGranted(requestCode);
	}

	@Override
	protected void requestedPermissionDenied(int requestCode) {
		super.requestedPermissionGranted(requestCode);
	}

	@Override
	protected void onEventGenerated(int eventID) {
	}

	@Override
	protected CoordinatorLayout getCoordinatorLayout() {
		return null;
	}

	@Override
	protected void onLocalBroadcastReceived(Intent intent) {
	}

	@Override
	protected Snackbar getPhotoUploadMessage() {
		return null;
	}

	@Override
	public String getScreenName() {
		return "SplashActivity";
	}
}
