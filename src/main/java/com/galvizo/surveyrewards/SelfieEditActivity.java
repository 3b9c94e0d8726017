/*
 * Lets the user preview a chosen photo, write a description and post it. onCreate takes the
 * UserPhoto passed as "NewPhoto" and loads its file URI with Glide. Each bitmap Glide delivers is
 * written back into that photo as its thumbnail and photo data. postPhoto shows a progress dialog
 * that cannot be dismissed, sets the description and hands the photo to the current user's
 * addUserPhoto. The listener then either finishes with a success result code or shows the error
 * message, and hides the dialog in both cases.
 */
package com.galvizo.surveyrewards;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.DrawableCrossFadeFactory;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.galvizo.surveyrewards.feed.PhotoFeed;
import com.galvizo.surveyrewards.model.BatuwaUser;
import com.galvizo.surveyrewards.model.UserPhoto;
import com.galvizo.surveyrewards.util.Util;

import java.io.ByteArrayOutputStream;

public class SelfieEditActivity extends BaseActivity {

    private UserPhoto _newPhoto;
    ProgressDialog dialog;
    private boolean isSelf, _isDeepLinkedRequest;

    @Override
    protected void requestedPermissionDenied(int requestCode) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_selfie_edit);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar ab = getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
        }

        setTitle("");

        // The "NewPhoto" extra is required, because its file URI is read two lines below.
        // "DeepLinkRequest" only adds a success toast after posting.
        _newPhoto = (UserPhoto) getIntent().getSerializableExtra("NewPhoto");
        _isDeepLinkedRequest = getIntent().getBooleanExtra("DeepLinkRequest", false);
        ImageView selectedImageView = (ImageView) findViewById(R.id.imgProfile);

        loadImageFromURI(_newPhoto.getFileURI(), selectedImageView);
    }

    @Override
    protected CoordinatorLayout getCoordinatorLayout() {
        return null;
    }

    @Override
    protected void onEventGenerated(int eventType) {

    }

    /**
     * Any exception thrown while rewriting the URI or starting the request is caught and printed,
     * which leaves the view without the image.
     */
    private void loadImageFromURI(Uri imageURI, ImageView imageView) {

        try {
            Log.d("SelfieEditActivity", "p_ImageURI.getAuthority() ::  " + imageURI.getAuthority());

            // A URI with an authority, such as a content URI, is rewritten by getRealPathFromURI
            // into a media-store URI. A URI without one is loaded as it is.
            if (!Util.isStringEmpty(imageURI.getAuthority())) {

                String newPath = getRealPathFromURI(this, imageURI);
                Log.d("SelfieEditActivity", " Converted URI :: " + newPath);
                imageURI = Uri.parse(newPath);
            }

            // thumbnail(0.2f) asks for a quick first pass at 20% of the size. sizeMultiplier(0.7f)
            // loads the main image at 70% of the target's size.
            Glide.with(this)
                    .load(imageURI)
                    .asBitmap()
                    .placeholder(R.drawable.loader)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .thumbnail(0.2f)
                    .listener(new RequestListener<Uri, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, Uri model, Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false lets Glide carry on with its normal failure handling
                            // for the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Uri model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {

                            // The first resource delivered is stored as the photo's thumbnail
                            // (the 0.2 thumbnail, unless the full image comes first); each one is
                            // stored as the photo itself, so the full image, the last, stays.
                            if (isFirstResource) {
                                SelfieEditActivity.this._newPhoto.setThumbnail(resource, false);
                            }
                            SelfieEditActivity.this._newPhoto.setPhoto(resource, false);

                            // The cast holds because the request goes into a
                            // BitmapImageViewTarget. The returned flag tells Glide whether the
                            // cross-fade has already set the bitmap on the view.
                            ImageViewTarget<Bitmap> imageViewTarget = (ImageViewTarget) target;
                            return new DrawableCrossFadeFactory<Drawable>().build(isFromMemoryCache, isFirstResource).
                                    animate(new BitmapDrawable(imageViewTarget.getView().getResources(), resource), imageViewTarget);
                        }
                    })
                    .sizeMultiplier(0.7f)
                    .into(new BitmapImageViewTarget(imageView));

            // The sizes are read just after the request starts. Before layout they can still be 0.
            Log.d("SelfieEditActivity", "Width :: " + imageView.getWidth() + "   --- Height ::  " + imageView.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public String getRealPathFromURI(Context context, Uri contentUri) {

        String originalURIStr = contentUri.getPath();

        int externalIndex = originalURIStr.indexOf("external/");
        int index = originalURIStr.indexOf("/ACTUAL");

        if (index == -1) {

            index = originalURIStr.indexOf("/ORIGINAL");
        }

        // A plain media URI (content://media/external/images/media/12) has neither marker: its
        // path runs to the end. A URI without "external/" is loaded as it is.
        if (index == -1) {
            index = originalURIStr.length();
        }
        if (externalIndex == -1) {
            return contentUri.toString();
        }
        String relativeURI = originalURIStr.substring(externalIndex, index);


        // buildUpon keeps the original query and fragment. Only the scheme, path and authority are
        // replaced below.
        Uri.Builder b = contentUri.buildUpon();

        b.scheme("content");
        b.path(relativeURI);
        b.authority("media");

        Uri newURI = b.build();

        Log.d("SelfieEditActivity", "New URI :: " + newURI.toString());

        return newURI.toString();


    }

    /**
     * Saves the bitmap to the device's media store with insertImage and parses the location string
     * it returns into a Uri.
     */
    private Uri writeToTempImageAndGetPathUri(Context context, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything shows an empty menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up closes the screen without posting. action_settings is consumed and does nothing.
        if (id == android.R.id.home) {
            finish();
        }

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getScreenName() {
        return "SelfieEditActivity";
    }

    public void postPhoto(View v) {
        Log.d(TAG, "Posting Photo ::  " + _newPhoto.getTargetID() + "  Target Type ::  " + _newPhoto.getTargetType());

        // The dialog cannot be cancelled, so it stays up until one of the upload callbacks calls
        // hideProgress.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Uploading photo. Please wait.");
        dialog.setCancelable(false);
        dialog.show();

        EditText _txtDesc = (EditText) findViewById(R.id.txtDesc);
        String desc = _txtDesc.getText().toString();

        // An empty description is stored as an empty string, not null.
        _newPhoto.setDescription(desc);

        BatuwaUser currentUser = BatuwaUser.getCurrentUser();
        // Both callbacks move to the UI thread before touching the dialog, showing a toast or
        // finishing.
        currentUser.addUserPhoto(_newPhoto, new PhotoFeed.PhotoUploadListener() {
            @Override
            public void onPhotoUploadSuccess() {

                SelfieEditActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();

                        if(_isDeepLinkedRequest) {
                            Toast.makeText(SelfieEditActivity.this, "Photo posted successfully.", Toast.LENGTH_LONG).show();
                        }

                        // This result code tells the launching screen that the photo was posted.
                        SelfieEditActivity.this.setResult(IOperationIDs.OP_PHOTO_UPLOAD_SUCCESS);
                        SelfieEditActivity.this.finish();
                    }
                });
            }

            @Override
            public void onPhotoUploadFail(final String errorMessage) {

                SelfieEditActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        hideProgress();

                        // The screen stays open after a failure, so the same photo can be posted
                        // again.
                        Toast.makeText(SelfieEditActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                });

            }
        });
    }

    @Override
    protected void onLocalBroadcastReceived(Intent intent) {

    }

    @Override
    protected Snackbar getPhotoUploadMessage() {
        return null;
    }

    /**
     * Clearing the field after cancelling makes a second call do nothing.
     */
    public void hideProgress() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            dialog = null;
        }
    }
}
