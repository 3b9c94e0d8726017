/*
 * Runs the main tabbed screen: a ViewPager of offers, invite, selfie-feed and up to two
 * trend-of-the-day pages, beside a sliding wallet panel that shows the user's secure-wallet amount
 * and like quota. onCreate wires the pager, the panel and the buttons. onResume, after a 100 ms
 * delay, ensures login; its callback runs loadPostLogin, which refreshes the wallet, asks for
 * phone-state permission and rebuilds the tabs when the application flag requests it. Referral
 * codes typed into a custom dialog go to a cloud function, and on success addReferralBonus adds 5
 * to the Parse user's wallet string and saves it. isExpanded mirrors the panel state and is kept
 * in step by the panel listener and by the methods that collapse the panel.
 */
package com.galvizo.surveyrewards;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.context.IconicsLayoutInflater;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.parse.FunctionCallback;
import com.parse.ParseAnalytics;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.rey.material.widget.EditText;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.galvizo.surveyrewards.model.BatuwaConfig;
import com.galvizo.surveyrewards.model.BatuwaUser;
import com.galvizo.surveyrewards.model.UserPhoto;
import com.galvizo.surveyrewards.util.Constants;
import com.galvizo.surveyrewards.util.Util;

import java.util.HashMap;

public class POKKTLaunchActivity extends BaseActivity {

    public static final String TAG = POKKTLaunchActivity.class.getSimpleName();
    /**
     * Permission list handed to ensurePermissions in loadPostLogin, together with the phone-state
     * permission id.
     */
    private static String[] REQUIRED_PERMISSIONS_PHONE_STATE = {"android.permission.READ_PHONE_STATE"};
    public int mToolbarHeight;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * The first back press sets this, and a runnable posted 2000 ms later clears it. A second
     * press while it is set finishes through super.onBackPressed.
     */
    private boolean doubleBackToExitPressedOnce;
    private SmartTabLayout tabs;
    private SlidingUpPanelLayout slidingLayout;
    private Menu _menu;
    /**
     * True only after the listener sees EXPANDED. It turns false after COLLAPSED, or when a method
     * here collapses the panel itself. onBackPressed reads it to decide whether back should
     * collapse the panel.
     */
    private boolean isExpanded = false;
    private int PICK_IMAGE_REQUEST = 1;
    private Drawable mDrawables[] = new Drawable[2];
    /**
     * Holds the referral dialog that displayReferalDialog built most recently. Each of that
     * dialog's buttons dismisses it and resets this field to null.
     */
    private AlertDialog errorDialog;
    /**
     * Set once the install bonus message has been shown, so onEventGenerated skips the launch
     * message for the rest of this activity instance.
     */
    private boolean _installBonusMessageShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "On Create ::  " + "111111");
        // The Iconics factory, which wraps the appcompat delegate, is installed before
        // super.onCreate and setContentView. That way it is already in place for every view
        // inflated from activity_main.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Cleared at creation; loadPostLogin rebuilds the tabs only if something sets this flag to
        // true afterwards.
        BatwaApplication.getApplication().setRefreshTab(false);

        // Starts loading an interstitial ad; the listener is empty, so nothing here waits for the
        // ad.
        BatwaApplication.getApplication().loadInterstitial(this, new LoadListner() {
            @Override
            public void onAddLoaded() {
            }
        });

        initLayout();
    }

    private void initLayout() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbarHeight = Util.getToolbarHeight(this);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        toolbar.showOverflowMenu();

        // Set up the ViewPager with the sections adapter.
        tabs = (SmartTabLayout) findViewById(R.id.tabs);
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // When the adapter is attached during this first setup, the limit of 3 set below replaces
        // this value.
        mViewPager.setOffscreenPageLimit(4);

        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // Keeps isExpanded and the handle arrow in step with the panel: COLLAPSED shows the up
        // arrow and EXPANDED the down arrow. Any other new state leaves both unchanged.
        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (newState.equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
                    ((ImageView) findViewById(R.id.imgDown)).setImageResource(R.drawable.uparrow);
                    isExpanded = false;
                } else if (newState.equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                    ((ImageView) findViewById(R.id.imgDown)).setImageResource(R.drawable.downarrow);
                    isExpanded = true;
                }
            }
        });


        Button btnRecharge = ((Button) findViewById(R.id.btnRecharge));
        // A null transformation method shows the button text as written, instead of upper-casing
        // it through the theme.
        btnRecharge.setTransformationMethod(null);
        Button transferBtn = ((Button) findViewById(R.id.transferBtn));
        transferBtn.setTransformationMethod(null);
        // Fills the wallet text from the current user object before any refresh has finished.
        setDisplayForWallet();

        // The adapter is attached only once. When one is already present, the only step taken is
        // marking the current page as displayed.
        if (mViewPager.getAdapter() == null) {
            mViewPager.setAdapter(mSectionsPagerAdapter);
            mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // getItem returns the adapter's cached fragment for the current item, creating
                    // it on first use, so this marks the fragment the pager is actually showing.
                    BaseFragment fragment = (BaseFragment) mSectionsPagerAdapter.getItem(mViewPager.getCurrentItem());
                    fragment.setIsDisplayed(true);
                    super.onPageSelected(position);
                }
            });
            ((BaseFragment) mSectionsPagerAdapter.getItem(mViewPager.getCurrentItem())).setIsDisplayed(true);
            mViewPager.setOffscreenPageLimit(3);
            // The tabs are bound after the adapter, so SmartTabLayout can read getCount and
            // getPageTitle from it.
            tabs.setViewPager(mViewPager);
        } else {
            ((BaseFragment) mSectionsPagerAdapter.getItem(mViewPager.getCurrentItem())).setIsDisplayed(true);
        }

    }

    /**
     * Overload with a View parameter for use as a click handler; it ignores the view.
     */
    public void refreshWallet(View view) {
        refreshWallet();
    }

    private void refreshWallet() {
        // The wallet is redrawn whether or not the refresh reports an error, so after a failure it
        // shows whatever values the user object still holds.
        BatuwaUser.getCurrentUser().refreshUser(new IOperationListener() {
            @Override
            public void onBeginOperation() {
            }

            @Override
            public void onOperationCompleted(boolean hadError, Object metaData) {
                setDisplayForWallet();
            }
        });
    }

    public void setDisplayForWallet() {
        // Example: a secure-wallet value of 12 and a like quota of 3 give the text "12 + 3
        // {faw_heart_o}". The token in braces uses Iconics icon syntax.
        String walletAmount = "" + BatuwaUser.getCurrentUser().getMoneyInSecureWallet();
        String likeQuota = Integer.toString(BatuwaUser.getCurrentUser().getLikeQuota());
        // The rupee font is loaded from assets on every call and applied to both the symbol view
        // and the amount view.
        Typeface type = Typeface.createFromAsset(getAssets(), "Rupee_Foradian.ttf");
        ((TextView) findViewById(R.id.rp)).setTypeface(type);
        TextView textView = (TextView) findViewById(R.id.wallet_title);
        textView.setTypeface(type);
        textView.setText(walletAmount + " + " + likeQuota + " {faw_heart_o}");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG,"On Create options menu ");
        // While the user list is visible, no items are inflated but true is still returned. The
        // bar then shows an empty menu, and _menu keeps its earlier value, or null if it was never
        // set.
        if(!isUserListVisible()) {
            _menu = menu;
            getMenuInflater().inflate(R.menu.main_menu, menu);
            menu.findItem(R.id.action_profile).
                    setIcon(new IconicsDrawable(this, FontAwesome.Icon.faw_user).
                            colorRes(R.color.white).actionBarSize());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG,"On Options items selected :: " + item.getItemId());
        int id = item.getItemId();

        // Home pops the fragment back stack only when the user list is visible. In every case
        // control then falls through to super, and super's result is returned.
        if (id == android.R.id.home) {
            Log.d(TAG,"On Options items selected :: " + "111");
            if(isUserListVisible()) {
                Log.d(TAG,"On Options items selected :: " + "111");
                getSupportFragmentManager().popBackStack();
            }
        } else if (id == R.id.action_rate) {
            Util.rateAppRequested(this);
            return true;
        } else if (id == R.id.action_support) {
            Util.emailSupportRequested(this);
            return true;
        } else if (id == R.id.action_claim_share_reward) {
            displayReferalDialog();
            return true;
        } else if (id == R.id.action_privacy) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.app-vendor.example/privacy.html"));
            startActivity(intent);
            return true;
        } else if (id == R.id.action_profile) {
            // The profile screen opens once ensureUserHandle completes, even if it reports an
            // error.
            ensureUserHandle(new IOperationListener() {
                @Override
                public void onBeginOperation() {
                }

                @Override
                public void onOperationCompleted(boolean hadError, Object metaData) {
                    showUserProfileScreen(false);
                }
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void rechargeRequested(View view) {
        // Opening the transfer screen also collapses the panel and clears isExpanded directly,
        // without waiting for the listener callback.
        startActivity(new Intent(this, TransferJRIActivity.class));
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        isExpanded = false;
    }

    /**
     * The positive button logs an analytics event and then only collapses the panel, through
     * showOfferWall.
     */
    private void showOfferDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("You need a minimum of Rs 10 in your wallet to recharge.");

        builder.setPositiveButton("Earn More Money", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ParseAnalytics.trackEventInBackground("Get_Free_Recharge_Event");
                // A new View is created just to fill the parameter; showOfferWall ignores it.
                showOfferWall(new View(POKKTLaunchActivity.this));
            }
        });
        builder.show();
    }

    /**
     * Asks the buyGiftCard cloud function for a gift card. The denomination is sent as a decimal
     * string, so 100 becomes "100".
     */
    public void claimGift(String productId, int denomination) {

        Log.v("claimGift", "claimGift called :: ");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("merchantID", productId);
        params.put("denomination", "" + denomination);

        // An indeterminate dialog that stays up until the cloud callback dismisses it, on success
        // and on error alike.
        final ProgressDialog t_RechargeProgressDialog = ProgressDialog.show(this, "", "Claiming gift. Please wait...", true);
        t_RechargeProgressDialog.show();

        ParseCloud.callFunctionInBackground("buyGiftCard", params, new FunctionCallback<String>() {
            public void done(String returnStr, ParseException e) {
                try {
                    t_RechargeProgressDialog.dismiss();
                    if (e == null) {
                        Toast.makeText(POKKTLaunchActivity.this, "Service has been requested. You will get it in " +
                                "next 24 Hours.", Toast.LENGTH_LONG).show();
                        // Reloads the user so the wallet panel shows the amounts as they stand
                        // after the request.
                        refreshWallet();
                    } else {
                        BatwaApplication.getApplication().showDialog(POKKTLaunchActivity.this,
                                e.getMessage(), "Error");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Only collapses the panel and clears the flag; the view argument is ignored.
     */
    private void showOfferWall(View view) {
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        isExpanded = false;
    }

    public void getImage(View view) {
        // The listener's getMetaData supplies the picker prompt. On success, metaData carries the
        // chosen image as a URI string, which is parsed and shown for upload to the wall target.
        imageSelectionRequested(new IOperationWithInputListener() {
            @Override
            public void onBeginOperation() {

            }

            @Override
            public void onOperationCompleted(boolean hadError, Object metaData) {
                if (!hadError) {
                    Uri imageUri = Uri.parse(metaData.toString());
                    showSelectedImage(imageUri, null, UserPhoto.TARGET_TYPE_WALL, null);
                }
            }

            @Override
            public Object getMetaData() {
                return "Select the image to upload using options below";
            }
        });
    }

    /**
     * Passes the clicked position to the deal details screen as the "position" extra; the view is
     * ignored.
     */
    public void onItemClick(int mPosition, View v) {
        Intent intent = new Intent(this, DealDetailsActivity.class);

        intent.putExtra("position", mPosition);

        startActivity(intent);
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "On resume ::  " + "111111");
        // The work is posted to run 100 ms later on a Handler created on the main thread.
        // setDisplayForWallet runs right after ensureLogin returns, without waiting for the login
        // callback. loadPostLogin runs from that callback even when it reports an error.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ensureLogin(new IOperationListener() {
                    @Override
                    public void onBeginOperation() {

                    }

                    @Override
                    public void onOperationCompleted(boolean hadError, Object metaData) {
                        loadPostLogin();
                    }
                });
                setDisplayForWallet();
            }
        }, 100);
        // super.onResume runs before the posted work, which executes only after this method has
        // returned.
        super.onResume();
    }

    @Override
    protected void onEventGenerated(int eventType) {

        // Only event type 0 is handled; any other value does nothing.
        if (eventType == 0) {
            // If an invite source is already recorded, the claim-referral item is removed from the
            // stored menu.
            if (BatwaApplication.getApplication().hasInviteSrc()) {
                _menu.removeItem(R.id.action_claim_share_reward);
            }
            Log.d(TAG,"Before Checking to Shoe referral dialog");
            // An install id with no recorded invite source is written to the Parse user as
            // inviteSrcID. addReferralBonus then adds the bonus and saves the user.
            if (BatuwaConfig.getInstance(this).getInstallId() != null) {
                Log.d(TAG, "OneventGenerated : " + "3");
                if (!BatwaApplication.getApplication().hasInviteSrc()) {
                    ParseUser.getCurrentUser().put("inviteSrcID", BatuwaConfig.getInstance(this).getInstallId());
                    addReferralBonus();
                }
            }

            Log.d(TAG,"BatuwaConfig.getInstance(this).showInstallBonusMessage() ::  "
            + BatuwaConfig.getInstance(this).showInstallBonusMessage());
            // The install bonus message takes priority. It is shown once and its config flag is
            // cleared, and _installBonusMessageShown then blocks the launch message in this
            // activity.
            if (BatuwaConfig.getInstance(this).showInstallBonusMessage()) {
                _installBonusMessageShown = true;
                showInstallBonusMessage();
                BatuwaConfig.getInstance(this).setShowInstallBonusMessage(false);
            } else {
                // The launch message shows only if it is non-empty, no install bonus message has
                // appeared here, and the config has not marked it as displayed. After showing it
                // is marked displayed, so later events skip it.
                if (BatuwaConfig.getInstance(this).getLaunchMessage() != null &&
                        !TextUtils.isEmpty(BatuwaConfig.getInstance(this).getLaunchMessage())
                        && !_installBonusMessageShown) {
                    Log.d(TAG, "OneventGenerated : " + "4.1" + " :: ");
                    if (!BatuwaConfig.getInstance(this).isLaunchMessageDisplayed()) {
                        Log.d(TAG, "OneventGenerated : " + "4.2" + " :: ");
                        showMessage(BatuwaConfig.getInstance(this).getLaunchMessage(),
                                Constants.MESSAGE_TYPE_INFO, true);
                        BatuwaConfig.getInstance(this).setLaunchMessageDisplayed(true);
                    }
                }
            }
        }
    }

    @Override
    protected void onLocalBroadcastReceived(Intent t_Intent) {
        // A local broadcast with the action notification_received reloads the user and redraws the
        // wallet; any other action is ignored.
        if (t_Intent.getAction().equals("notification_received")) {
            refreshWallet();
        }
    }

    @Override
    protected void requestedPermissionDenied(int requestCode) {

    }

    private void addReferralBonus() {
        // The wallet is stored as a string: "20" becomes "25". A missing or non-numeric value
        // makes parseInt throw, and that exception propagates to the caller.
        int wallet = Integer.parseInt(ParseUser.getCurrentUser().getString("wallet")) + 5;
        ParseUser.getCurrentUser().put("wallet", "" + wallet);
        try {
            // save() blocks until the server replies. On failure the error dialog is shown and the
            // method returns before touching the menu or showing the bonus dialog; the new value
            // stays on the local user object.
            ParseUser.getCurrentUser().save();
        } catch (ParseException e) {
            e.printStackTrace();
            BatwaApplication.getApplication().showDialog(this, e.getMessage(), "Error");
            return;
        }
        // After a successful save, the claim-referral item is removed and the wallet is redrawn
        // before the bonus dialog appears.
        _menu.removeItem(R.id.action_claim_share_reward);
        setDisplayForWallet();
        BatwaApplication.getApplication().showDialog(this, "You have received a bonus of Rs 5", "Bonus Received");
    }

    /**
     * Called from the ensureLogin callback in onResume, so it runs again on each resume.
     */
    public void loadPostLogin() {
        refreshWallet();
        // The phone-state permission is requested with an empty callback, and
        // requestedPermissionDenied is empty too, so the result is not acted on here.
        ensurePermissions(REQUIRED_PERMISSIONS_PHONE_STATE, IPermissionIDs.PERMISSION_ID_READ_PHONE_STATE, new IOperationListener() {
            @Override
            public void onBeginOperation() {

            }

            @Override
            public void onOperationCompleted(boolean hadError, Object metaData) {
            }
        });

        // When the application flags the tabs as stale, notifyDataSetChanged makes the pager
        // re-read getCount and drop and re-add every page, because getItemPosition returns
        // POSITION_NONE. Trend tabs can therefore appear or disappear. The flag is cleared
        // afterwards.
        if (BatwaApplication.getApplication().isRefreshTab()) {
            mSectionsPagerAdapter.notifyDataSetChanged();
            BatwaApplication.getApplication().setRefreshTab(false);
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "ON back Pressed");
        // Back is handled in this order: the user list gets the default back action, and an
        // expanded panel is collapsed. With no snackbar showing, a press arms or completes the
        // double-back exit; otherwise the visible snackbar is dismissed.
        if (isUserListVisible()) {
            super.onBackPressed();
        } else if (isExpanded) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            isExpanded = false;
        } else if (!isSnackbarVisibile()) {
            // A second press within the 2000 ms window exits through the default back action.
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }

            this.doubleBackToExitPressedOnce = true;
            showMessage("Please click BACK again to exit", Constants.MESSAGE_TYPE_WARNING, false);

            // After 2000 ms the window closes, and the next press starts the sequence again.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        } else {
            dismissSnackBar();
        }
    }

    @Override
    protected CoordinatorLayout getCoordinatorLayout() {
        // Snackbars built for this activity, including the photo upload message, attach to this
        // layout.
        return (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "On Start :: " + BatuwaConfig.getInstance(this).showInstallBonusMessage());
        super.onStart();
    }

    @Override
    protected Snackbar getPhotoUploadMessage() {
        // An indefinite snackbar: it stays until it is dismissed, and its View action opens the
        // user profile screen.
        Snackbar snackbar = Snackbar
                .make(getCoordinatorLayout(), "Photo Successfull Uploaded. You will be notified once it is Approved.",
                        Snackbar.LENGTH_INDEFINITE);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.indicator));
        snackbar.setAction("View", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserProfileScreen(false);
            }
        });
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.yellow_text));
        return snackbar;
    }

    @Override
    public String getScreenName() {
        // The screen name reported here is fixed and differs from the class name.
        return "MainActivity";
    }


    /**
     * A {@link android.support.v4.app.FragmentStatePagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    private class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Each page's fragment is cached in a field, so getItem returns the same instance on every
         * call for that page. initLayout and onPageSelected rely on this to reach the displayed
         * fragment through getItem.
         */
        private FeaturedOffersFragment _featuredOffersFragment;
        private InviteEarnFragment _inviteEarnFragment;
        private SelfieFeedFragment _selfieFeedFragment;
        /**
         * Page 3's fragment, created with the first trend's name and wall message as arguments.
         */
        private SelfieFeedFragment _trendOfTheDayFragment;
        /**
         * Page 4's fragment, set up the same way from the second trend's config values.
         */
        private SelfieFeedFragment _trendOfTheDayFragment1;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /** With only the second trend configured, page 3 is that trend's (getCount counts one). */
        private int pageFor(int position) {
            // Example: with the first trend empty and the second set, getCount is 4 and position 3
            // maps to page 4. With both set, positions 3 and 4 map to themselves.
            if (position == 3 && Util.isStringEmpty(BatuwaConfig.getInstance(POKKTLaunchActivity.this).getTrendOfTheDay())) {
                return 4;
            }
            return position;
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            switch (pageFor(position)) {
                case 0: {
                    if (_featuredOffersFragment == null) {
                        _featuredOffersFragment = new FeaturedOffersFragment();
                    }
                    return _featuredOffersFragment;
                }
                case 1: {
                    if (_inviteEarnFragment == null) {
                        _inviteEarnFragment = new InviteEarnFragment();
                    }
                    return _inviteEarnFragment;
                }
                case 2: {
                    if (_selfieFeedFragment == null) {
                        _selfieFeedFragment = new SelfieFeedFragment();
                    }
                    return _selfieFeedFragment;
                }
                case 3: {
                    if (_trendOfTheDayFragment == null) {
                        // Arguments are read from config only when the fragment is first created,
                        // so later config changes do not reach an already cached fragment.
                        Bundle bundle = new Bundle();
                        bundle.putString("trend", BatuwaConfig.getInstance(POKKTLaunchActivity.this).getTrendOfTheDay());
                        bundle.putString("wall_message", BatuwaConfig.getInstance(POKKTLaunchActivity.this).getTrendWallMessage());
                        _trendOfTheDayFragment = new SelfieFeedFragment();
                        _trendOfTheDayFragment.setArguments(bundle);
                    }
                    return _trendOfTheDayFragment;
                }
                case 4: {
                    if (_trendOfTheDayFragment1 == null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("trend", BatuwaConfig.getInstance(POKKTLaunchActivity.this).getTrendOfTheDay1());
                        bundle.putString("wall_message", BatuwaConfig.getInstance(POKKTLaunchActivity.this).getTrendWallMessage1());
                        _trendOfTheDayFragment1 = new SelfieFeedFragment();
                        _trendOfTheDayFragment1.setArguments(bundle);
                    }
                    return _trendOfTheDayFragment1;
                }
            }
            // A position that maps outside 0 to 4 gets null.
            return null;
        }

        @Override
        public int getCount() {
            // 3 fixed pages, plus one for each configured trend of the day.
            int count = 3;
            // Example: both trends set gives 5 pages, one set gives 4, neither gives 3.
            if (!Util.isStringEmpty(BatuwaConfig.getInstance(POKKTLaunchActivity.this).getTrendOfTheDay())) {
                count++;
            }

            if (!Util.isStringEmpty(BatuwaConfig.getInstance(POKKTLaunchActivity.this).getTrendOfTheDay1())) {
                count++;
            }
            return count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (pageFor(position)) {
                case 0:
                    return getString(R.string.title_offers);
                case 1:
                    return getString(R.string.title_inviteearn);
                case 2:
                    return getString(R.string.title_paidselfies);
                case 3:
                    // Trend tabs use the trend string itself as the title, rather than a string
                    // resource.
                    return BatuwaConfig.getInstance(POKKTLaunchActivity.this).getTrendOfTheDay();
                case 4:
                    return BatuwaConfig.getInstance(POKKTLaunchActivity.this).getTrendOfTheDay1();
            }
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every fragment makes notifyDataSetChanged rebuild all
            // pages instead of keeping them in place.
            return POSITION_NONE;
        }
    }

    public void shareInviteLink(View view) {
        shareInviteLink(this);
    }

    /** The Share Invite Link button of the Invite tab and of InviteAndShareActivity. */
    static void shareInviteLink(Activity activity) {
        // The link embeds the current user's object id in lower case, so "AbC12" becomes "abc12".
        // The message is share_text, then " - ", then the link, with the hashtags appended
        // directly after it.
        String t_Link = "http://share-host.example/invite_link?inviteSrcId=" + ParseUser.getCurrentUser().getObjectId().toLowerCase();
        String t_Message = activity.getString(R.string.share_text) + " - " + t_Link + "#pocketmoney #reward #batuwa";
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, t_Message);
        // A chooser titled "Share with" lets the user pick the app that receives the plain-text
        // message.
        activity.startActivity(Intent.createChooser(sendIntent, "Share with"));
    }

    public void recharge(View view) {
        startActivity(new Intent(this, RechargeActivity.class));
        // Works like rechargeRequested but opens the recharge screen; isExpanded is cleared
        // directly.
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        isExpanded = false;
    }

    public void displayReferalDialog() {

        // The dialog is built on the UI thread, so callers on any thread can use this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call builds a fresh dialog and overwrites the field, so only the latest
                // dialog is reachable through it.
                POKKTLaunchActivity.this.errorDialog = (new android.app.AlertDialog.Builder(POKKTLaunchActivity.this)).create();
                LayoutInflater li = LayoutInflater.from(POKKTLaunchActivity.this);
                View v = li.inflate(R.layout.error_dialog_layout, null);
                errorDialog.setView(v);

                final EditText edtCode = (EditText) v.findViewById(R.id.edtCode);

                Button btnReferContainer = (Button) v.findViewById(R.id.btnReferContainer);
                btnReferContainer.setTransformationMethod(null);
                btnReferContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // A blank code keeps the dialog open with an error on the field. A
                            // non-blank code closes the dialog, and then claim sends the untrimmed
                            // text.
                            if (validateValues(edtCode)) {
                                if (POKKTLaunchActivity.this.errorDialog != null && POKKTLaunchActivity.this.errorDialog.isShowing()) {
                                    POKKTLaunchActivity.this.errorDialog.dismiss();
                                    POKKTLaunchActivity.this.errorDialog.cancel();
                                }
                                POKKTLaunchActivity.this.errorDialog = null;
                                String code = edtCode.getText().toString();
                                claim(code);
                            }
                        } catch (Exception e) {
                        }
                    }
                });

                Button btnDoLater = (Button) v.findViewById(R.id.btnDoLater);
                btnDoLater.setTransformationMethod(null);
                // This button and No Code behave the same way: each only closes the dialog and
                // clears the field.
                btnDoLater.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (POKKTLaunchActivity.this.errorDialog != null && POKKTLaunchActivity.this.errorDialog.isShowing()) {
                                POKKTLaunchActivity.this.errorDialog.dismiss();
                                POKKTLaunchActivity.this.errorDialog.cancel();
                            }
                            POKKTLaunchActivity.this.errorDialog = null;
                        } catch (Exception e) {
                        }
                    }
                });

                Button btnNoCode = (Button) v.findViewById(R.id.btnNoCode);
                btnNoCode.setTransformationMethod(null);
                btnNoCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (POKKTLaunchActivity.this.errorDialog != null && POKKTLaunchActivity.this.errorDialog.isShowing()) {
                                POKKTLaunchActivity.this.errorDialog.dismiss();
                                POKKTLaunchActivity.this.errorDialog.cancel();
                            }
                            POKKTLaunchActivity.this.errorDialog = null;
                        } catch (Exception e) {
                        }
                    }
                });

                errorDialog.show();

                // After show(), the window attributes are copied, set to full width, wrapped
                // height and a light 0.1 dim, then written back. Copying first keeps the other
                // window settings.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(errorDialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.dimAmount = (float) 0.1;

                errorDialog.getWindow().setAttributes(lp);
                errorDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND
                        | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            }
        });
    }

    public void shareCodeClicked(View view) {
        shareCodeClicked(this);
    }

    /** The Copy Share Code button of the Invite tab and of InviteAndShareActivity. */
    static void shareCodeClicked(Activity activity) {
        // Copies the same lower-cased object id used in the invite link, so the copied code
        // matches the link's inviteSrcId.
        Util.copyToClipboard(ParseUser.getCurrentUser().getObjectId().toLowerCase());
        Toast.makeText(activity, "Share code copied to Clipboard", Toast.LENGTH_SHORT).show();
    }

    private boolean validateValues(EditText edtCode) {
        // Whitespace-only input counts as empty: "   " trims to "", fails the check and sets an
        // error on the field.
        if (edtCode.getText().toString().trim().equals("")) {
            edtCode.setError("Please enter claim code");
            return false;
        }
        return true;
    }

    private void claim(String code) {

        Log.v("ClaimRewardsActivity", "claim called :: ");

        HashMap<String, String> params = new HashMap<String, String>();
        // The entered code is sent as inviteSrcID to the referralSource cloud function.
        params.put("inviteSrcID", code);

        final ProgressDialog t_RechargeProgressDialog = ProgressDialog.show(this, "", "Claiming rewards. Please wait...", true);
        t_RechargeProgressDialog.show();

        ParseCloud.callFunctionInBackground("referralSource", params, new FunctionCallback<String>() {
            public void done(String returnStr, ParseException e) {
                try {
                    t_RechargeProgressDialog.dismiss();
                    if (e == null) {
                        // The code is recorded locally as the user's invite source before
                        // addReferralBonus adds 5 and saves, so the saved record carries both
                        // values.
                        ParseUser.getCurrentUser().put("inviteSrcID", code);
                        addReferralBonus();
                        // The backend credited secureWallet: show its amount in the wallet panel.
                        refreshWallet();
                    } else {
                        BatwaApplication.getApplication().showDialog(POKKTLaunchActivity.this,
                                e.getMessage(), "Error");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
