/*
 * Shows one offer's details and starts the action its type calls for. The offer comes from the
 * in-memory offer feed by list position. When the screen is opened from a notification, the offer
 * is fetched by id after login, behind a progress dialog. Only once the offer is available does
 * init fill the views. The refer button then branches on offer type: app-download offers open a
 * cloud transaction and launch the offer URL in a browser, share offers open a share chooser, wall
 * offers may show ads, and photo offers ask for an image to upload.
 */
package com.galvizo.surveyrewards;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.mikepenz.iconics.context.IconicsLayoutInflater;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.galvizo.surveyrewards.delegates.ServiceDelegate;
import com.galvizo.surveyrewards.feed.OfferFeed;
import com.galvizo.surveyrewards.model.NotificationData;
import com.galvizo.surveyrewards.model.Offer;
import com.galvizo.surveyrewards.model.UserPhoto;
import com.galvizo.surveyrewards.util.Util;

import java.io.Serializable;
import java.util.HashMap;

public class DealDetailsActivity extends BaseActivity {

    /**
     * Set only when launched with notification data, in which case the offer must be fetched from
     * the server.
     */
    private String _currentOfferID;
    private Offer _selectedDeal;
    /**
     * -1 means no position was given. checkIntentForData replaces it with the intent's position,
     * or with 0 when that extra is absent.
     */
    private int _offerPosition = -1;
    private static final long ANIM_DURATION = 1000;
    /**
     * Taken from the application object when the activity is constructed, and used to download the
     * thumbnail.
     */
    private ImageLoader imageLoader = BatwaApplication.getApplication().getImageLoader();
    private ProgressDialog pDialog;
    /**
     * Request code for the share chooser, which onActivityResult matches in order to close the
     * screen after sharing.
     */
    int SELECT = 0x01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The inflater factory is installed before super.onCreate so that it is in place before
        // any view is inflated.
        LayoutInflaterCompat.setFactory(
                getLayoutInflater(),
                new IconicsLayoutInflater(getDelegate())
        );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_activity);
        // Intent data must be read first, because ensureOffer picks its source from _offerPosition
        // and _currentOfferID.
        checkIntentForData();

        // For a feed offer this listener runs at once, inside onCreate. For a notification offer
        // it runs after the fetch, so the views stay empty until then.
        ensureOffer(new IOperationListener() {
            @Override
            public void onOperationCompleted(boolean hadError, Object result) {
                _selectedDeal = (Offer) result;
                init();
            }

            @Override
            public void onBeginOperation() {

            }
        });

    }

    private void init() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("");
        ((NetworkImageView) findViewById(R.id.thumbnail)).setImageUrl(_selectedDeal.getThumbnailUrl(), imageLoader);
        ((TextView) findViewById(R.id.title)).setText(_selectedDeal.getTitle());
        ((TextView) findViewById(R.id.rating)).setText(_selectedDeal.getLine2());
        ((TextView) findViewById(R.id.desc)).setText(_selectedDeal.getDescription());
        ((TextView) findViewById(R.id.instructions)).setText(_selectedDeal.getSpecialInstructions());
        ((TextView) findViewById(R.id.refer_earn_text)).setText(_selectedDeal.getLine2());

        // The same asset typeface is loaded on every init call and applied to both payout views.
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "Rupee_Foradian.ttf");
        ((TextView) findViewById(R.id.payout)).setTypeface(myTypeface);
        ((TextView) findViewById(R.id.payout_text)).setTypeface(myTypeface);

        ((TextView) findViewById(R.id.payout)).setText(_selectedDeal.getPayoutText(this));

        WebView myWebView = (WebView) findViewById(R.id.webView);
        // The description is rendered as HTML, with JavaScript enabled and a transparent
        // background so the layout behind it shows through. It is also shown as plain text in the
        // desc view.
        myWebView.getSettings().setJavaScriptEnabled(true);

        myWebView.setBackgroundColor(Color.TRANSPARENT);
        myWebView.loadData(_selectedDeal.getDescription(), "text/html", "UTF-8");
    }

    private void ensureOffer(final IOperationListener p_OperationListener) {
        // A list position wins over an id. With neither set, the listener is never called and init
        // never runs.
        if (_offerPosition != -1) {
            p_OperationListener.onOperationCompleted(false, OfferFeed.getInstance().getOffer(_offerPosition));
        } else if (_currentOfferID != null) {
            showProgressDialog("Loading Offer. Please Wait...");
            ensureLogin(new IOperationListener() {
                @Override
                public void onOperationCompleted(boolean hadError, Object result) {
                    // The offer fetch starts once the login step reports back, whatever its
                    // hadError value.
                    ServiceDelegate.getInstance().fetchOffer(_currentOfferID, new IOperationListener() {
                        @Override
                        public void onOperationCompleted(boolean hadError, Object result) {
                            hideProgressDialog();
                            // On a failed fetch the error result is shown as text and the screen
                            // closes without calling the caller's listener, so init is skipped.
                            if (hadError) {
                                Toast.makeText(DealDetailsActivity.this, String.valueOf(result), Toast.LENGTH_LONG).show();
                                finish();
                                return;
                            }
                            p_OperationListener.onOperationCompleted(false, result);
                        }

                        @Override
                        public void onBeginOperation() {

                        }
                    });

                }

                @Override
                public void onBeginOperation() {

                }
            });

        }

    }

    private void checkIntentForData() {
        Serializable t_NotificationData = getIntent().getSerializableExtra("notification_data");
        if (t_NotificationData != null) {
            // Notification launches carry the offer's object id. Any other launch uses the feed
            // position, which defaults to 0, so a launch with no extras shows the first feed
            // offer.
            _currentOfferID = ((NotificationData) t_NotificationData).getObjectId();
        } else {
            _offerPosition = getIntent().getIntExtra("position", 0);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, just closes the screen.
        finish();
        return true;
    }

    public void onRefer(View view) {

        // Offer types are compared in order, and a type matching none of the four constants does
        // nothing on tap.
        if (_selectedDeal.getOfferType().equals(Offer.TYPE_APP_DOWNLOAD)) {

            HashMap<String, Object> map = new HashMap<>();
            Log.v("MainActivity", "Offer ID :: " + _selectedDeal.getOfferID());
            map.put("offerId", _selectedDeal.getOfferID());
            map.put("userPayout", _selectedDeal.getPayout());
            // likePayout is sent only when positive, so an offer whose value is 0 leaves the key
            // out altogether.
            if (_selectedDeal.getLikePayout() > 0)
                map.put("likePayout", _selectedDeal.getLikePayout());
            pDialog = new ProgressDialog(this);

            pDialog.setMessage("Starting Offer. Please Wait...");
            pDialog.show();
            // The offer is saved on the application before the server call, so it stays recorded
            // even if the call fails.
            BatwaApplication.getApplication().saveCurrentOfferPackage(_selectedDeal);

            ParseCloud.callFunctionInBackground("initiateTransactionForOffer_New", map, new FunctionCallback<String>() {
                public void done(String result, ParseException e) {
                    pDialog.cancel();

                    if (e == null) {
                        Log.v("POKKTLaunchActivity", "Cloud Function ::  " + result);
                        try {
                            // The returned transaction id is substituted into the offer URL
                            String offerUrl = _selectedDeal.getOfferURL().replace("[tid]", result);
                            // For an offer URL ending in tid=[tid] and a result of abc, the
                            // browser opens the URL ending in tid=abc. The same id is stored as
                            // the current transaction.
                            BatwaApplication.getApplication().saveCurrentTransaction(result);
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(offerUrl));
                            startActivity(browserIntent);
                            // This screen closes right after the browser intent is sent, and the
                            // application's refresh-tab flag is set.
                            finish();
                            BatwaApplication.getApplication().setRefreshTab(true);

                        } catch (Exception ex) {

                            // Exceptions in this block, such as from a null offer URL, are only
                            // printed, and the screen stays open.
                            ex.printStackTrace();
                        }

                    } else {
                        pDialog.cancel();
                        BatwaApplication.getApplication().showDialog(DealDetailsActivity.this, e.getMessage(), "Error");

                        Log.v("POKKTLaunchActivity", "Error in Cloud Function ::  " + e);
                    }
                }
            });
        } else if (_selectedDeal.getOfferType().equals(Offer.TYPE_WALL)) {
            // Wall offers act only when their URL carries the launch marker checked here.
            // Otherwise the tap does nothing.
            if (_selectedDeal.getOfferURL().contains("aarki://launch")) {
                Util.showAarkiAds(this);
            }
        } else if (_selectedDeal.getOfferType().equals(Offer.TYPE_SHARE_APP)) {
                Intent t_ShareIntent = new Intent(Intent.ACTION_SEND);
                t_ShareIntent.setType("text/plain");
                Log.v("FeaturedOfferFragment", "Share App :::  ---  ::: " + ParseUser.getCurrentUser().getObjectId());

                // The shared text ends with query values for the offer id and the current user's
                // object id, identifying the offer and the user who shared it.
                t_ShareIntent.putExtra(Intent.EXTRA_TEXT, "Hey, check out this brilliant app I found on the Play Store. Do install it and check. I am sure you will like it." + "     " + "http://app-share.example/" + "share_campaign_new?offerId=" + _selectedDeal.getOfferID() + "&sourceId=" + ParseUser.getCurrentUser().getObjectId());
                // Started for a result with SELECT, so returning from the chooser closes this
                // screen in onActivityResult.
                startActivityForResult(Intent.createChooser(t_ShareIntent, "Share using"), SELECT);
        } else if (_selectedDeal.getOfferType().equals(Offer.TYPE_PHOTO_OFFER)) {
                // A successful pick returns the image URI as text. It is then uploaded against
                // this offer as a photo-mission target, together with the offer URL.
                imageSelectionRequested(new IOperationWithInputListener() {
                @Override
                public void onOperationCompleted(boolean hadError, Object result) {
                    if (!hadError) {
                        showSelectedImage(Uri.parse(result.toString()), _selectedDeal.getObjectId(), UserPhoto.TARGET_TYPE_PHOTO_MISSION, _selectedDeal.getOfferURL());
                    }
                }

                @Override
                public Object getMetaData() {
                    return "Upload Photo To Mission";
                }

                @Override
                public void onBeginOperation() {

                }
            });
        }
    }

    @Override
    protected void onEventGenerated(int p_EventID) {

    }

    @Override
    protected void onLocalBroadcastReceived(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {

        Log.d(TAG, "Activity Result 11");

        // The base class sees every result first. The check below handles only the share chooser,
        // since photo offers go through the image-selection flow.
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        Log.d(TAG, "Activity Result 22  ::  " + !_selectedDeal.getOfferType().equals(Offer.TYPE_PHOTO_OFFER));

        // The result code is not checked, so cancelling the chooser also closes the screen.
        if (requestCode == SELECT && !_selectedDeal.getOfferType().equals(Offer.TYPE_PHOTO_OFFER)) {

            Log.d(TAG, "Activity Result 33");

            finish();
            BatwaApplication.getApplication().setRefreshTab(true);
        }
    }

    @Override
    protected CoordinatorLayout getCoordinatorLayout() {
        return (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
    }

    @Override
    public String getScreenName() {
        return "DealDetailsActivity";
    }

    @Override
    protected void requestedPermissionDenied(int p_RequestID) {

    }

    @Override
    protected Snackbar getPhotoUploadMessage() {
        // The snackbar is indefinite and stays until its OK action dismisses it.
        final Snackbar t_photoUploadMessage = Snackbar.make(getCoordinatorLayout(), "Photo Uploaded. Click on 'Continue to upload another photo or tap on back for the Offer Wall.", Snackbar.LENGTH_INDEFINITE);

        t_photoUploadMessage.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.indicator));
        t_photoUploadMessage.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                t_photoUploadMessage.dismiss();
            }
        });
        t_photoUploadMessage.setActionTextColor(ContextCompat.getColor(this, R.color.yellow_text));

        return t_photoUploadMessage;
    }
}
