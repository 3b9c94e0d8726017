/*
 * Builds an invite screen around a link made from the current Parse user's objectId and lets the
 * user share it. onCreate sets up the toolbar, the link text and the share code.
 * addInviteFrndComponents then fills the container with one row per installed app from a fixed
 * list, plus a final catch-all row. Each row carries a tag naming its target, and the shared
 * onClick listener reads that tag to pick the share intent. A click on the link text itself opens
 * the link instead.
 */
package com.galvizo.surveyrewards;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseUser;
import com.galvizo.surveyrewards.util.Util;

public class InviteAndShareActivity extends AppCompatActivity {

    TextView txtInviteLink;
    TextView txtHowWorks;
    TextView txtInviteLabel;
    String inviteLink;
    /**
     * These package names are used both to check whether an app is installed and as the row tags
     * that onClick matches on.
     */
    String PKG_WHATS_APP = "com.whatsapp", PKG_FB_APP = "com.facebook.katana", PKG_TWITTER_APP = "com.twitter.android", PKG_WECHAT_APP = "com.tencent.mm";
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // A click on the link view opens the link with ACTION_VIEW, so the system picks a
            // browser or another handler for it.
            if (v.getId() == R.id.txtInviteLink) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(txtInviteLink.getText().toString()));
                startActivity(browserIntent);
            } else if (txtInviteLink.getVisibility() == View.VISIBLE) {
                String shareSubject = getString(R.string.app_name);
                String shareBody = getString(R.string.share_text) + " - " + inviteLink;
                String packageName = (String) v.getTag();
                // The tag chooses the route: the Facebook tag does nothing, Twitter gets its own
                // text, "other" gets an open chooser, and any other package gets the body sent to
                // that package.
                if (packageName.equals(PKG_FB_APP)) {
                    // Facebook sharing does nothing
                } else if (packageName.equals(PKG_TWITTER_APP)) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.setPackage(packageName);
                    String twTxt = getString(R.string.share_text_twitter)+" - " + inviteLink;
                    // Twitter's text comes from a separate string, with two hashtags added on a
                    // new line and no subject.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, twTxt+"\n#pocketmoney #reward");
                    startActivity(Intent.createChooser(sendIntent, "Share with"));

                } else {

                    // With no package set, the chooser lists every app that accepts text/plain,
                    // and the app name is passed as the subject.
                    if (packageName.equals("other")) {
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(sharingIntent, "Share with"));
                    } else {
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        // setPackage limits the chooser to the row's app, for example com.whatsapp
                        // for the WhatsApp row.
                        shareIntent.setPackage(packageName);

                        // Add data to the intent, the receiving app will decide
                        // what to do with it.
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(shareIntent, "Share with"));
                    }
                }
            } else {
                Toast.makeText(InviteAndShareActivity.this, getString(R.string.alt_refrrel_link_not_available), Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_share_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("Invite and Share");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        txtInviteLabel = (TextView) findViewById(R.id.txtInviteLabel);
        txtInviteLink = (TextView) findViewById(R.id.txtInviteLink);
        txtHowWorks = (TextView) findViewById(R.id.txtHowWorks);

        // The link and the share code both need a logged-in Parse user; the share code shows the
        // same objectId in lower case.
        inviteLink = "http://invite.example/invite_link?inviteSrcId=" + ParseUser.getCurrentUser().getObjectId();
        txtInviteLink.setText(inviteLink);
        ((TextView) findViewById(R.id.referrer_text)).setText("Share Code: " + ParseUser.getCurrentUser().getObjectId().toLowerCase());

        addInviteFrndComponents();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the Up arrow enabled above, simply closes the activity.
        finish();
        return true;
    }

    /**
     * The View argument is not used; the work is handed to POKKTLaunchActivity's static method
     * along with this activity.
     */
    public void shareCodeClicked(View view) {
        POKKTLaunchActivity.shareCodeClicked(this);
    }

    public void shareInviteLink(View view) {
        // Like shareCodeClicked, this ignores the View and passes this activity to
        // POKKTLaunchActivity's static method.
        POKKTLaunchActivity.shareInviteLink(this);
    }

    private void addInviteFrndComponents() {
        String invite_frnd = getString(R.string.invite_frnd) + " ";
        LinearLayout container = (LinearLayout) findViewById(R.id.container);
        // Clearing the container first keeps rows from doubling if this runs again.
        container.removeAllViews();

        // Each row is 60 dp tall, converted to pixels for this screen; at a density of 2.0 that
        // gives 120 px.
        float d = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, this.getResources().getDisplayMetrics());
        int height = (int) d;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height);

        String[] shareapps = {PKG_WHATS_APP, PKG_FB_APP, PKG_TWITTER_APP, PKG_WECHAT_APP};
        View view;
        for (int i = 0; i < shareapps.length; i++) {
            // Apps that are not installed get no row, so if none are installed only the final
            // catch-all row appears.
            if (Util.isPackageInstalled(this, shareapps[i])) {
                view = getLayoutInflater().inflate(R.layout.invite_friends_item, null);
                TextView tvAppName = (TextView) view.findViewById(R.id.tvAppName);
                TextView tvSubText = (TextView) view.findViewById(R.id.tvSubText);
                ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);

                String appName = "";
                // These defaults stay as "" and 0 only if the package matched no branch; 0 means
                // no icon, and the check below skips setting it.
                int icon = 0;
                if (shareapps[i].equals(PKG_WHATS_APP)) {
                    appName = "WhatsApp";
                    icon = R.drawable.whatsapp;
                } else if (shareapps[i].equals(PKG_FB_APP)) {
                    appName = "Facebook";
                    icon = R.drawable.fb;
                } else if (shareapps[i].equals(PKG_TWITTER_APP)) {
                    appName = "Twitter";
                    icon = R.drawable.twitter;
                } else if (shareapps[i].equals(PKG_WECHAT_APP)) {
                    appName = "WeChat";
                    icon = R.drawable.wechat;
                }

                if (icon != 0)
                    imgIcon.setImageResource(icon);

                tvAppName.setText(appName);

                // The subtext is the invite_frnd string, a space, and then the app name.
                String frnd = invite_frnd + appName;
                tvSubText.setText(frnd);
                // onClick reads this package-name tag to pick the share route.
                view.setTag(shareapps[i]);
                view.setOnClickListener(onClick);
                container.addView(view, params);
            }
        }

        // The catch-all row is always added last and tagged "other", which onClick sends to an
        // open chooser with both a subject and a body.
        LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = vi.inflate(R.layout.invite_friends_item, null);
        TextView tvAppName = (TextView) view.findViewById(R.id.tvAppName);
        TextView tvSubText = (TextView) view.findViewById(R.id.tvSubText);
        ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
        imgIcon.setImageResource(R.drawable.share);
        tvAppName.setText(getString(R.string.share_frnd1));
        String txt1 = getString(R.string.choose);
        tvSubText.setText(txt1);
        view.setTag("other");
        view.setOnClickListener(onClick);
        container.addView(view, params);
    }

}
