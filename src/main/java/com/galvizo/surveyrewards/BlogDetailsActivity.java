/*
 * Shows one blog post's title and thumbnail, taken from the shared OfferFeed post list at the
 * index in the launching intent's "pos" extra. The other BaseActivity hooks either return fixed
 * values or do nothing, because this screen raises no events, asks for no permissions and uploads
 * nothing.
 */
package com.galvizo.surveyrewards;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.galvizo.surveyrewards.feed.OfferFeed;
import com.galvizo.surveyrewards.model.Post;

/**
 * Shows the blog post at extra "pos" of OfferFeed's posts.
 */
public class BlogDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_blog_details);

        // The post is looked up only once, here, so it must already be in the feed's list when the
        // screen is created; without a "pos" extra the first post is used.
        Post post = OfferFeed.getInstance().get_blogPosts().get(getIntent().getIntExtra("pos", 0));
        ((TextView) findViewById(R.id.blogTitle)).setText(post.getTitle());
        ((NetworkImageView) findViewById(R.id.blogThumbnail)).setImageUrl(post.getThumbnail(),
                BatwaApplication.getApplication().getImageLoader());
    }

    @Override
    protected CoordinatorLayout getCoordinatorLayout() {
        return (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
    }

    @Override
    public String getScreenName() {
        // A fixed name, so it does not change when the class is renamed.
        return "BlogDetailsActivity";
    }

    /** No photos are uploaded from this screen. */
    @Override
    protected Snackbar getPhotoUploadMessage() {
        return null;
    }

    @Override
    protected void onEventGenerated(int eventType) {
    }

    @Override
    protected void requestedPermissionDenied(int requestCode) {
    }

    @Override
    protected void onLocalBroadcastReceived(Intent intent) {
    }
}
