/*
 * Takes an image that another app shares through ACTION_SEND and passes it into the app's own
 * photo flow. onCreate reads the action and MIME type and shows a progress dialog. An image share
 * then reaches handleSendImage, which runs the login delegate first and, once that completes,
 * hands the stream URI to the image selector delegate. The activity finishes when the selector
 * reports back, whether it was canceled or not. This screen sets no layout of its own, so the
 * base-class hooks return null or do nothing.
 */
package com.galvizo.surveyrewards;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.Log;

import com.galvizo.surveyrewards.delegates.ImageSelectorDelegate;
import com.galvizo.surveyrewards.delegates.LoginDelegate;

public class SegwayActivity extends BaseActivity {

    public static final String TAG = SegwayActivity.class.getSimpleName();

    /**
     * Set to true when a SEND intent with a MIME type arrives. Cleared only once handleSendImage
     * finds a stream URI, so it stays true for a non-image type or a share without a URI, and
     * onResume logs it.
     */
    private boolean _receivedIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "On Create :: ");

        // Get intent, action and MIME type
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // The dialog is shown before the intent is checked, so it appears on every launch of this
        // screen, not only for image shares.
        showProgressDialog("Loading Photo. Please Wait...");

        Log.d(TAG, "On Create :: 1111");

        // The constant is the receiver of equals, so a launch with no action yields false instead
        // of throwing; a null MIME type also skips all handling.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            Log.d(TAG, "On Create :: 1111");
            _receivedIntent = true;

            if (type.startsWith("image/")) {
                handleSendImage(intent); // Handle single image being sent
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "On Resume :: " + _receivedIntent);
    }

    void handleSendImage(Intent intent) {
        // EXTRA_STREAM carries the shared content URI; when it is absent nothing further happens.
        final Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

        if (imageUri != null) {
            _receivedIntent = false;

            LoginDelegate.getInstance(this).ensureLogin(new IOperationListener() {

                @Override
                public void onBeginOperation() {

                }

                @Override
                public void onOperationCompleted(boolean error, Object result) {
                    // Runs after login completes, whatever its error flag. The delegate hands back
                    // a path whose string form is parsed into a Uri for showSelectedImage.
                    ImageSelectorDelegate.getInstance(SegwayActivity.this).handleSharedImage(imageUri, new IOperationListener() {
                        @Override
                        public void onBeginOperation() {

                        }

                        @Override
                        public void onOperationCompleted(boolean canceled, Object imagePath) {
                            // A canceled selection finishes the activity too, with nothing shown.
                            if (!canceled) {
                                showSelectedImage(Uri.parse(imagePath.toString()), true);
                            }
                            finish();
                        }
                    });
                }
            });
        }

    }

    /**
     * Returns null for the coordinator layout, screen name and upload snackbar, and leaves the
     * event, permission and broadcast hooks empty.
     */
    @Override
    protected CoordinatorLayout getCoordinatorLayout() {
        return null;
    }

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    protected Snackbar getPhotoUploadMessage() {
        return null;
    }

    @Override
    protected void onEventGenerated(int eventId) {

    }

    @Override
    protected void requestedPermissionDenied(int requestCode) {

    }

    @Override
    protected void onLocalBroadcastReceived(Intent data) {

    }
}
