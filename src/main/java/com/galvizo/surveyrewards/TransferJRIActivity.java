/*
 * Lets the user move an amount from the in-app wallet to an external recharge wallet and then
 * reach the recharge service. rechargeRequested validates the typed amount into _rechargeAmount,
 * checks the blocked-email list and the minimum balance, then calls the "mobile_recharge" cloud
 * function while a progress dialog is open. On success the user is refreshed before
 * showJRITransferSuccessDialog reads _rechargeAmount again, so that field must still hold the
 * submitted value at that point. The success dialog leads either to the offer screen or to
 * openJRIRecharge, which offers a store listing or a mobile website.
 */
package com.galvizo.surveyrewards;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.parse.FunctionCallback;
import com.parse.ParseAnalytics;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.rey.material.widget.EditText;
import com.galvizo.surveyrewards.delegates.LoginDelegate;
import com.galvizo.surveyrewards.model.BatuwaUser;
import com.galvizo.surveyrewards.util.Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferJRIActivity extends BaseActivity implements LoadListner {

	private static final String PLACEMENT_ID = "YOUR_PLACEMENT_ID";
	private static final String CLIENT_SECURITY_KEY = "YOUR_CLIENT_SECURITY_KEY";
	EditText edtAmount;
	private static final String LOG_TAG = "TransferJRIAct.Aarki";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer_activity);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			getSupportActionBar().setTitle("JRI Wallet");
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		edtAmount = (EditText) findViewById(R.id.edtAmount);
		TextView rp = (TextView) findViewById(R.id.rp);
		// The rupee-sign label uses a font bundled in assets, so this file name must match an
		// asset in the app.
		Typeface foradianFont =  Typeface.createFromAsset(getAssets(), "Rupee_Foradian.ttf");
		rp.setTypeface(foradianFont);

		//Turn off all caps on the buttons
		Button btnHowToRecharge = (Button) findViewById(R.id.btnHelp);
		btnHowToRecharge.setTransformationMethod(null);
		Button btnOpenJRI = (Button) findViewById(R.id.btnJri);
		btnOpenJRI.setTransformationMethod(null);
		Button btnTransferAmnt = (Button) findViewById(R.id.btnTransfer);
		btnTransferAmnt.setTransformationMethod(null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, including the home arrow, simply closes the screen.
		finish();
		return true;
	}

	@Override
	protected void onEventGenerated(int eventID) {
	}

	@Override
	protected void requestedPermissionDenied(int requestCode) {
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
		return "TransferJRIActivity";
	}

	/**
	 * A blank field, or input that does not parse as an int, fails with an inline error.
	 */
	private boolean validateValues() {
		String rechargeAmount = edtAmount.getText().toString();
		if (rechargeAmount.trim().equals("")) {
			edtAmount.setError("Please enter a recharge amount");
			return false;
		}
		// On success the parsed value goes into the _rechargeAmount field, which later steps read.
		// Example: "15" stores 15 and passes, while "12.5", "abc" or "15 " (trailing space
		// survives the trim check) throw here and fail.
		try {
			_rechargeAmount = Integer.parseInt(rechargeAmount);
		}catch(Exception ex){
			Log.e(TransferJRIActivity.class.toString(), ex.toString());
			edtAmount.setError("Please enter a recharge amount");
			return false;
		}

		return true;
	}

	private int _rechargeAmount;

	/**
	 * Each failed check returns silently except the balance check, which opens the offer dialog. A
	 * blocked email gets no feedback at all.
	 */
	public void rechargeRequested(View view){
		if(!validateValues())
			return;


		if(Util.isBlockedEmailAddress(UserEmailFetcher.getEmail(TransferJRIActivity.this))){
			return;
		}
		// "Loading" is the wallet value before it has been fetched, and in that state the balance
		// check is skipped. Example: a wallet of "9.5" parses below 10 and opens the offer dialog,
		// while "10" passes.
		if(!BatwaApplication.getApplication().getCurrentWalletValue().equals("Loading")){
			if(Float.parseFloat(BatwaApplication.getApplication().getCurrentWalletValue()) < 10){
				showOfferDialog();
				return;
			}
		}

		final ProgressDialog progressDialog = ProgressDialog.show(TransferJRIActivity.this, "", "Transferring Rs "+_rechargeAmount+" to your JRI wallet. Please wait", true);
		progressDialog.show();

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("topupAmnt", _rechargeAmount);
		// The cloud function receives the integer amount under "topupAmnt" and replies with a JSON
		// string. The reply's firstTimeTransfer flag selects the success message.
		ParseCloud.callFunctionInBackground("mobile_recharge", params, new FunctionCallback<String>() {
			@Override
			public void done(String s, ParseException e) {
				if (e == null) {
					//Refresh the user values and show dialog box
					boolean firstTimeTransfer = false;
					try {
						JSONObject obj = new JSONObject(s);
						Log.v("POKKTLaunchActivity","FirstTime Transfer  ::  "+obj.getBoolean("firstTimeTransfer"));
						firstTimeTransfer = obj.getBoolean("firstTimeTransfer");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					final boolean firstTimeValue = firstTimeTransfer;
					// The success dialog follows the user refresh whatever its outcome, because
					// hadError is not consulted in the callback.
					LoginDelegate.getInstance(TransferJRIActivity.this).refreshUser(new IOperationListener() {
						@Override
						public void onBeginOperation() {

						}

						@Override
						public void onOperationCompleted(boolean hadError, Object error) {
							progressDialog.dismiss();
							showJRITransferSuccessDialog(firstTimeValue);
							refreshWallet();
						}
					});
				} else {
					// A cloud error closes the progress dialog and shows the exception message. No
					// refresh or success dialog follows.
					progressDialog.dismiss();
					BatwaApplication.getApplication().showDialog(TransferJRIActivity.this, e.getMessage(), "Error");
					Log.v("POKKTLaunchActivity","Error in Cloud Function ::  "+e);

				}
			}
		});
		Log.v("POKKTLaunchActivity","Free recharge touched --- !!!!!!!!!!!!");
	}

	private void showOfferDialog(){
		AlertDialog.Builder offerDialog = new AlertDialog.Builder(this);
		offerDialog.setMessage("You need a minimum of Rs 10 in your wallet to recharge.");
		offerDialog.setPositiveButton("Earn More Money", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ParseAnalytics.trackEventInBackground("Get_Free_Recharge_Event");
				// A new View is passed only to satisfy the parameter; showOfferWall does not read
				// it.
				showOfferWall(new View(TransferJRIActivity.this));
			}
		});
		offerDialog.show();
	}

	public void showJRITransferSuccessDialog(boolean fisrtTimeTransfer) {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		String message = "";

		// Only the repeat-transfer path shows an interstitial before the dialog. First-time users
		// instead see instructions about the credentials email.
		if (fisrtTimeTransfer==true) {
			message = "Rs "+_rechargeAmount + " was successfully transferred to your JRI card wallet. \n\n"
					+ "Since this was your first time you will receive an Email on "+UserEmailFetcher.getEmail(this)+" from 'helpdesk' with your Username and Password to recharge your number.\n" +
					"Once you receive the email tap on the button below for options to go to JustRechargeIt.";
		} else {
			message = "Rs "+_rechargeAmount + " was successfully transferred to your JRI card wallet. \n\n"
					+ "You will receive an Email on "+UserEmailFetcher.getEmail(this)+" with the receipt for the same. Please use the username and password sent in the FIRST EMAIL from 'helpdesk'";
			BatwaApplication.getApplication().showInterstitial(TransferJRIActivity.this);
		}

		alertDialog.setMessage(message);
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// CLEAR_TOP returns to an existing POKKTLaunchActivity by clearing the activities
				// above it in its task, and finish() removes this screen as well.
				Intent launchPOKKT = new Intent(TransferJRIActivity.this, POKKTLaunchActivity.class);
				launchPOKKT.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				launchPOKKT.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(launchPOKKT);
				finish();
			}
		});

		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Recharge Now", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				// Opens a second dialog that offers the store app or the website.
				openJRIRecharge(new View(TransferJRIActivity.this));
			}
		});
		alertDialog.show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	@Override
	public void onAddLoaded() {

	}

	private void showOfferWall(View view) {
		Intent launchPOKKTActivity = new Intent(this, POKKTLaunchActivity.class);
		launchPOKKTActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launchPOKKTActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(launchPOKKTActivity);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();


	}

	/**
	 * The negative button tries the store app first and falls back to the web store URL when no
	 * activity handles market: links. The positive button opens the mobile login page in a
	 * browser.
	 */
	public void openJRIRecharge(View v) {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setMessage("You can either Download the JRI Appilication for easier access to your account or Visit the ombile website to recharge");

		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Go to Application", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				final String appName = "com.justrechargeitapp.homescreen";
				Uri webpage = Uri.parse("market://details?id=" + appName);
				Intent webIntent = new Intent(Intent.ACTION_VIEW,webpage);

				try {
					startActivity(webIntent);
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
				}
			}
		});

		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Go to Website", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				openURLInBrowser("http://m.justrechargeit.com/login.aspx");
			}
		});

		alertDialog.show();
	}

	public void openURLInBrowser(String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

	public void howToRecharge(View view){
		if(Util.isBlockedEmailAddress(UserEmailFetcher.getEmail(TransferJRIActivity.this))){
			return;
		}
		ParseAnalytics.trackEventInBackground("How_To_Recharge_Event");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Instructions");

		WebView wv = new WebView(this);
		wv.loadUrl("file:///android_asset/recharge_instructions.html");
		// Any link tapped inside the bundled instructions page is intercepted. Returning true
		// stops the WebView from navigating, and the recharge options dialog opens instead.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				openJRIRecharge(view);
				return true;
			}
		});

		builder.setView(wv);
		builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		builder.show();
	}

	/**
	 * Starts another reload of the current user through BatuwaUser and ignores its outcome.
	 */
	private void refreshWallet() {
		BatuwaUser.getCurrentUser().refreshUser(new IOperationListener() {
			@Override
			public void onBeginOperation() {

			}

			@Override
			public void onOperationCompleted(boolean hadError, Object error) {
			}
		});
	}
}
