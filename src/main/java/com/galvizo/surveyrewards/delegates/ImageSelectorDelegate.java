/*
 * Takes an image request through a chain of callbacks on the parent activity. The chain runs a
 * user check, then a storage and camera permission check, then a bottom sheet offering camera,
 * gallery picker or recent images, then a fixed-ratio crop, and finally hands the cropped Uri to
 * the caller's listener. Before each external activity starts, a listener is parked in
 * PendingOperationsStore under the same request code that activity is launched with. One shared
 * instance holds the current activity, the sheet and the camera file Uri. Images shared from other
 * apps skip the sheet and go straight to the crop step.
 */
package com.galvizo.surveyrewards.delegates;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.ImagePickerSheetView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.galvizo.surveyrewards.BaseActivity;
import com.galvizo.surveyrewards.IOperationListener;
import com.galvizo.surveyrewards.IOperationWithInputListener;
import com.galvizo.surveyrewards.IPermissionIDs;
import com.galvizo.surveyrewards.PendingOperationsStore;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Use this for get the Permission Authorizatino for an Image Selection
 */
public class ImageSelectorDelegate {

    public static final String TAG = "ImageSelectorDelegate";

    /**
     * One instance shared by every caller; each getInstance call overwrites its activity, and the
     * first overload also overwrites the sheet.
     */
    private static ImageSelectorDelegate _INSTANCE;

    /**
     * Set by createImageFile just before the camera starts, and read when the capture listener
     * fires; a second capture launched before the first returns replaces it.
     */
    private Uri cameraImageUri = null;

    /**
     * Both permissions are asked for together under the single request code REQUEST_STORAGE,
     * whether the sheet is shown or a shared image is cropped.
     */
    private static String[] REQUIRED_PERMISSIONS_IMAGE;

    // If this is active show this in Bottom
    private BottomSheetLayout _bottomSheetLayout = null;

    static {
        REQUIRED_PERMISSIONS_IMAGE = new String[]{
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA
        };
    }

    private BaseActivity _parentActivity;

    /**
     * Passing a null sheet turns the picker off, since showSheetView does nothing without a sheet.
     */
    public static ImageSelectorDelegate getInstance(BaseActivity parentActivity, BottomSheetLayout bottomSheet) {
        if (_INSTANCE == null) {
            _INSTANCE = new ImageSelectorDelegate();
        }
        _INSTANCE._parentActivity = parentActivity;
        _INSTANCE._bottomSheetLayout = bottomSheet;

        return _INSTANCE;
    }

    /**
     * Keeps whatever sheet an earlier caller set, so that sheet can still be used with this new
     * activity.
     */
    public static ImageSelectorDelegate getInstance(BaseActivity parentActivity) {
        if (_INSTANCE == null) {
            _INSTANCE = new ImageSelectorDelegate();
        }
        _INSTANCE._parentActivity = parentActivity;

        return _INSTANCE;
    }

    private ImageSelectorDelegate() {

    }

    /**
     * The listener must be an IOperationWithInputListener because showSheetView casts it back and
     * uses its metadata as the sheet title; if the user check reports an error, the chain stops
     * and the listener is never called.
     */
    public void imageSelectionRequested(final IOperationWithInputListener p_ImageOperationListener) {
        Log.d(TAG, "imageSelectionRequested  ");

        // First Ensure that the User is Proper
        _parentActivity.ensureUserHandle(new IOperationListener() {
            @Override
            public void onOperationCompleted(boolean hadError, Object returnValue) {
                Log.d(TAG, "imageSelectionRequested  11");
                if (!hadError)
                    selectImage(p_ImageOperationListener);
            }

            @Override
            public void onBeginOperation() {

            }
        });
    }

    private void selectImage(final IOperationListener p_OperationListener) {
        // Now Check for Permission
        _parentActivity.ensurePermissions(REQUIRED_PERMISSIONS_IMAGE, IPermissionIDs.REQUEST_STORAGE, new IOperationListener() {
            @Override
            public void onOperationCompleted(boolean hadError, Object returnValue) {
                Log.d(TAG, "Permissions secured!!!!!!!!!! " );
                // When the permission step reports an error, nothing else happens and the caller's
                // listener gets no callback.
                if (!hadError)
                    showSheetView(p_OperationListener);
            }

            @Override
            public void onBeginOperation() {

            }
        });

    }


    /**
     * Does nothing when no sheet is set; the camera and picker tiles appear only when some
     * installed app resolves the matching intent, and at most 40 image tiles are listed.
     */
    private void showSheetView(final IOperationListener p_OperationListener) {
        if (_bottomSheetLayout != null) {
            // The cast throws ClassCastException for a plain IOperationListener, and getMetaData()
            // must be non-null because toString() is called on it for the title.
            final IOperationWithInputListener inputListener = (IOperationWithInputListener) p_OperationListener;
            ImagePickerSheetView sheetView = new ImagePickerSheetView.Builder(_parentActivity)
                    .setMaxItems(40)
                    .setShowCameraOption(createCameraIntent() != null)
                    .setShowPickerOption(createPickIntent() != null)
                    .setImageProvider(new ImagePickerSheetView.ImageProvider() {
                        @Override
                        public void onProvideImage(final ImageView imageView, final Uri imageUri, int size) {
                            Log.d("SelfieFeedFragment", "Loading images :: " + imageUri);
                            Glide.with(_parentActivity).load(imageUri).
                                    centerCrop()
                                    .crossFade()
                                    .into(imageView);


                        }
                    })
                    .setOnTileSelectedListener(new ImagePickerSheetView.OnTileSelectedListener() {
                        @Override
                        public void onTileSelected(ImagePickerSheetView.ImagePickerTile selectedTile) {
                            // The sheet is closed before any branch runs, so it is not left open
                            // behind the camera, picker or crop screen.
                            _bottomSheetLayout.dismissSheet();
                            if (selectedTile.isCameraTile()) {
                                // The listener is stored before the camera starts; on success it
                                // crops cameraImageUri, the file the camera was told to write to,
                                // rather than anything in returnValue.
                                PendingOperationsStore.getInstance().put(IPermissionIDs.REQUEST_IMAGE_CAPTURE, new IOperationListener() {
                                    @Override
                                    public void onOperationCompleted(boolean hadError, Object returnValue) {
                                        if (!hadError) {
                                            cropImage(cameraImageUri, p_OperationListener);
                                        }
                                    }

                                    @Override
                                    public void onBeginOperation() {

                                    }
                                });
                                dispatchTakePictureIntent();
                            } else if (selectedTile.isPickerTile()) {
                                // Here returnValue is taken to be the picker's result Intent; if
                                // its data Uri is null, a toast is shown and the caller's listener
                                // is never called.
                                PendingOperationsStore.getInstance().put(IPermissionIDs.REQUEST_LOAD_IMAGE, new IOperationListener() {
                                    @Override
                                    public void onOperationCompleted(boolean hadError, Object returnValue) {
                                        if (!hadError) {
                                            Intent picturePathIntent = (Intent) returnValue;
                                            Uri imageUri = picturePathIntent.getData();
                                            if (imageUri == null) {
                                                genericError();
                                            } else {
                                                cropImage(imageUri, p_OperationListener);
                                            }

                                        }
                                    }

                                    @Override
                                    public void onBeginOperation() {

                                    }
                                });
                                _parentActivity.startActivityForResult(createPickIntent(), IPermissionIDs.REQUEST_LOAD_IMAGE);
                            } else if (selectedTile.isImageTile()) {
                                // Recent image tiles already carry a Uri, so they go straight to
                                // the crop step with no extra activity.
                                cropImage(selectedTile.getImageUri(), p_OperationListener);
                            } else {
                                genericError();
                            }
                        }
                    })
                    .setTitle(inputListener.getMetaData().toString())
                    .create();

            _bottomSheetLayout.showWithSheetView(sheetView);
        }
    }

    /**
     * Processes the Image requested via an intent from another application
     */
    public void handleSharedImage(final Uri p_ImageUri, final IOperationListener p_OperationListener) {
        // First Ensure that the User is Proper
        _parentActivity.ensureUserHandle(new IOperationListener() {
            @Override
            public void onOperationCompleted(boolean hadError, Object returnValue) {
                // Errors are ignored here; go on to the permission check and crop
                _parentActivity.ensurePermissions(REQUIRED_PERMISSIONS_IMAGE, IPermissionIDs.REQUEST_STORAGE, new IOperationListener() {
                    @Override
                    public void onOperationCompleted(boolean hadError, Object returnValue) {
                        // The permission outcome is not checked either, so the crop starts even
                        // after a reported permission error.
                        cropImage(p_ImageUri, p_OperationListener);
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

    /**
     * Registers the crop result listener under the crop library's own request code, then starts
     * its crop screen with guidelines and a locked 8:9 ratio, so a crop 800 pixels wide is 900
     * high. On success the caller gets (false, cropped Uri); on error it gets (true, null).
     */
    private void cropImage(Uri imageUri, final IOperationListener p_OperationListener) {
        PendingOperationsStore.getInstance().put(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, new IOperationListener() {
            @Override
            public void onOperationCompleted(boolean hadError, Object returnValue) {
                if (!hadError) {
                    // returnValue must be the crop activity's result Intent, from which the
                    // library reads back its ActivityResult.
                    CropImage.ActivityResult result = CropImage.getActivityResult((Intent) returnValue);
                    Uri resultUri = result.getUri();
                    p_OperationListener.onOperationCompleted(false, resultUri);
                } else {
                    p_OperationListener.onOperationCompleted(true, null);
                }
            }

            @Override
            public void onBeginOperation() {

            }
        });
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setFixAspectRatio(true)
                .setAspectRatio(8, 9)
                .start(_parentActivity);

    }

    /**
     * Returns null when no installed activity handles image capture; the result decides both
     * whether the camera tile is shown and whether a capture is launched.
     */
    private Intent createCameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(_parentActivity.getPackageManager()) != null) {
            return takePictureIntent;
        }
        return null;
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = createCameraIntent();
        // With no camera app, nothing is launched, no toast is shown and the listener stored for
        // REQUEST_IMAGE_CAPTURE stays in the store.
        if (takePictureIntent != null) {
            try {
                // createImageFile must run before the launch: it supplies the EXTRA_OUTPUT target
                // the camera writes the full image to, and it records that same file as
                // cameraImageUri.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(createImageFile()));
                _parentActivity.startActivityForResult(takePictureIntent, IPermissionIDs.REQUEST_IMAGE_CAPTURE);
            } catch (IOException e) {
                // Error occurred while creating the File
                genericError("Could not create imageFile for camera");
            }
        }

    }

    /**
     * Creates the File for the Imaage to be captured for this Image Event
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // The prefix is "JPEG_" plus a yyyyMMdd_HHmmss stamp in the default locale, and
        // createTempFile adds a unique number before ".jpg", so two captures in the same second
        // still get different files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        // The file goes into the shared public Pictures directory, not into app-private storage.
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);

        // Throws IOException when the directory is missing or cannot be written;
        // dispatchTakePictureIntent catches it and shows a toast instead of starting the camera.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save this file -- its used in the onActivityResult for further processing
        cameraImageUri = Uri.fromFile(image);

        return image;

    }

    @Nullable
    private Intent createPickIntent() {
        // ACTION_PICK over the external images collection lets the user choose one image from a
        // gallery app.
        Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (pickPhoto.resolveActivity(_parentActivity.getPackageManager()) != null) {
            return pickPhoto;
        }
        return null;
    }


    private void genericError() {
        genericError(null);
    }

    /**
     * A null message falls back to the generic text, so genericError() and genericError(null) show
     * the same toast.
     */
    private void genericError(String message) {
        Toast.makeText(_parentActivity, message == null ? "Something went wrong." : message, Toast.LENGTH_SHORT).show();
    }

}
