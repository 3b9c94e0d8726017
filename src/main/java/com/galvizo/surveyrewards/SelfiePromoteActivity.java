/*
 * Displays one photo from the shared wall feed and builds a list of share targets for inviting
 * friends. onCreate reads the "pos" extra, asks PhotoFeed for that photo's file and decodes it off
 * the main thread in loadImages. addInviteFrndComponents then fills the container with one row per
 * installed package from a fixed set, plus a final generic row. Each row carries its package name
 * or "other" as its view tag. onClick reads that tag to build a plain-text ACTION_SEND intent
 * whose text ends with the current user's object id as a share code.
 */
package com.galvizo.surveyrewards;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.galvizo.surveyrewards.feed.PhotoFeed;
import com.galvizo.surveyrewards.util.Util;

/**
 * Shows a user photo and offers ways to share the app with friends.
 */
public class SelfiePromoteActivity extends BaseActivity implements View.OnClickListener{
    ImageView imgProfile;
    String url;

    /**
     * These package names serve two purposes: addInviteFrndComponents uses them to check
     * installation, and onClick reads them back from the row tags. Each value must match the
     * target app's real package id.
     */
    String PKG_WHATS_APP = "com.whatsapp";
    String PKG_FB_APP = "com.facebook.katana";
    String PKG_TWITTER_APP = "com.twitter.android";
    String PKG_WECHAT_APP = "com.tencent.mm";

    String[] permissions = new String[] {"offline_access","publish_stream","status_update","publish_checkins","publish_actions"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfie_promote);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar  != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("");
        imgProfile = (ImageView)findViewById(R.id.imgProfile);
        // A value of -1 marks a missing extra. In that case no photo is requested and the image
        // view keeps whatever the layout gives it.
        int pos = getIntent().getIntExtra("pos", -1);
        if(pos != -1){
            loadImages(PhotoFeed.getWallFeed().getUserPhoto(pos).getPhotoFile(), imgProfile);
        }

        addInviteFrndComponents();
    }

    /**
     * Fetches the file bytes asynchronously through Parse and, on success, decodes them into a
     * bitmap set on the given view. A null file or a fetch error leaves the view unchanged.
     */
    private void loadImages(final ParseFile photoFile, final ImageView img) {
        if (photoFile != null) {
            photoFile.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] data, com.parse.ParseException e) {
                    if (e == null) {
                        Bitmap bMap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        img.setImageBitmap(bMap);
                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu resource, so this screen adds no menu items of
        // its own.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The home case has no break. After finish() control still falls through to the settings
        // check and then to the superclass call.
        switch(id) {
            case android.R.id.home:
                finish();
        }

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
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
        return "SelfiePromoteActivity";
    }

    private void addInviteFrndComponents() {
        // The trailing space separates this localized prefix from the display name appended to it
        // on each row's subtitle.
        String shareMessage = getString(R.string.invite_frnd) + " ";
        LinearLayout container = (LinearLayout)findViewById(R.id.container);
        // Clearing first means a repeated call rebuilds the list instead of appending duplicate
        // rows.
        container.removeAllViews();
        Resources r = getResources();
        // Converts 60 dp to pixels so every row has the same physical height. At a density of 2.0
        // this gives 120.0, which is cast to 120 px below.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, r.getDisplayMetrics());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) px);
        // The array order sets the display order of the rows. Packages that are not installed are
        // skipped, so the list holds between zero and four app rows before the generic one.
        String apps[] = new String[]{PKG_WHATS_APP, PKG_FB_APP,PKG_TWITTER_APP, PKG_WECHAT_APP};
        for(int i=0; i < apps.length; i++){
            if(Util.isPackageInstalled(this, apps[i])){
                View view = getLayoutInflater().inflate(R.layout.invite_friends_item, null);
                TextView tvAppName = (TextView)view.findViewById(R.id.tvAppName);
                TextView tvSubText = (TextView)view.findViewById(R.id.tvSubText);
                ImageView imgIcon = (ImageView)view.findViewById(R.id.imgIcon);

                // These defaults apply to a package with no matching branch: an empty name and no
                // icon. The imgId check below keeps a zero id from being set.
                String appName = "";
                int imgId = 0;
                if(apps[i].equals(PKG_WHATS_APP)){
                    appName = "WhatsApp";
                    imgId = R.drawable.whatsapp;
                }
                else if(apps[i].equals(PKG_FB_APP)){
                    appName = "Facebook";
                    imgId = R.drawable.fb;

                }
                else if(apps[i].equals(PKG_TWITTER_APP)){
                    appName = "Twitter";
                    imgId = R.drawable.twitter;
                }
                else if(apps[i].equals(PKG_WECHAT_APP)){
                    appName = "WeChat";
                    imgId = R.drawable.wechat;
                }

                if(imgId != 0)
                    imgIcon.setImageResource(imgId);
                tvAppName.setText(appName);
                tvSubText.setText(shareMessage + appName);
                // The tag is the package name itself. onClick uses it both to choose a branch and
                // as the intent's target package.
                view.setTag(apps[i]);
                view.setOnClickListener(this);
                container.addView(view, params);
            }
        }

        // The generic row is added after the loop unconditionally, so even with none of the
        // packages installed the list has one entry.
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.invite_friends_item, null);
        TextView tvAppName = (TextView)view.findViewById(R.id.tvAppName);
        TextView tvSubText = (TextView)view.findViewById(R.id.tvSubText);
        ImageView imgIcon = (ImageView)view.findViewById(R.id.imgIcon);
        imgIcon.setImageResource(R.drawable.share);
        tvAppName.setText(getString(R.string.share_frnd1));
        tvSubText.setText(getString(R.string.choose));
        // onClick tests for the literal "other" and leaves the intent without a package in that
        // case, letting the system chooser list every app that accepts plain text.
        view.setTag("other");
        view.setOnClickListener(this);
        container.addView(view, params);
    }

    @Override
    public void onClick(View view) {
        // The share code is the current Parse user's object id appended after the localized text,
        // so this requires a logged-in user.
        String shareText = getString(R.string.share_text) +
                ". If asked use my share code " + ParseUser.getCurrentUser().getObjectId();
        Intent shareIntent;
        String tag = (String)view.getTag();
        // The first two branches and the final else build identical intents, restricted by
        // setPackage to the tag's package. Only the "other" branch omits the package and adds the
        // app name as a subject.
        if(tag.equals(PKG_FB_APP)){
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.setPackage(tag);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(shareIntent,"Share with"));

        }else if(tag.equals(PKG_TWITTER_APP)){
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.setPackage(tag);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(shareIntent, "Share with"));

        }
        else if(tag.equals("other")){
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(shareIntent, "Share with"));
        }
        else{
            // Reached for the remaining package tags that have no branch of their own, with the
            // same package-restricted intent as above.
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.setPackage(tag);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(shareIntent,"Share with"));
        }
    }

}
