/*
 * Shared base for the app's screens. Subclasses supply the coordinator layout, the screen name,
 * the upload message and their reactions to denied permissions and local broadcasts. Login and
 * permission requests go to delegates whose listeners are kept under a request code in
 * PendingOperationsStore; onActivityResult and onRequestPermissionsResult remove that listener and
 * complete it. Photo selection ends in SelfieEditActivity, started for a result, and user lists
 * are fragments stacked in a container added over the content. The progress dialog and the
 * persistent snackbar are held in fields so that later calls can dismiss them.
 */
package com.galvizo.surveyrewards;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.app.ProgressDialog;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.galvizo.surveyrewards.delegates.ImageSelectorDelegate;
import com.galvizo.surveyrewards.delegates.LoginDelegate;
import com.galvizo.surveyrewards.delegates.PermissionsDelegate;
import com.galvizo.surveyrewards.delegates.ServiceDelegate;
import com.galvizo.surveyrewards.feed.PhotoFeed;
import com.galvizo.surveyrewards.model.BatuwaUser;
import com.galvizo.surveyrewards.model.UserPhoto;
import com.galvizo.surveyrewards.util.Constants;
import com.galvizo.surveyrewards.util.Util;

/**
 * Common screen behaviour: login, permissions and activity results routed through
 * PendingOperationsStore, photo selection and posting, messages, and the user lists.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** SelfieDetailsActivity takes the photo id from the last path segment of this link. */
    private static final String PHOTO_LINK = "http://share-host.example/photo/";

    /**
     * Each subclass gets its own simple class name, read at construction.
     */
    protected String TAG = getClass().getSimpleName();

    /**
     * Holds only the most recent dialog, which hideProgressDialog dismisses and clears.
     */
    private ProgressDialog _progressDialog;
    /**
     * Set by showMessage for persistent messages and by onActivityResult for the upload message;
     * isSnackbarVisibile and dismissSnackBar read it.
     */
    private Snackbar _persistentMessage;
    /**
     * Zero until the first user list is shown, which creates the container and stores its
     * generated id here.
     */
    private int _userListContainerId;

    /**
     * Registered in onResume and removed in onPause, so broadcasts reach a subclass only while its
     * screen is in the foreground.
     */
    private final BroadcastReceiver _localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onLocalBroadcastReceived(intent);
        }
    };

    /**
     * Every snackbar from showMessage is anchored to the layout a subclass returns here.
     */
    protected abstract CoordinatorLayout getCoordinatorLayout();

    public abstract String getScreenName();

    protected abstract Snackbar getPhotoUploadMessage();

    protected abstract void onEventGenerated(int eventType);

    protected abstract void requestedPermissionDenied(int requestCode);

    protected abstract void onLocalBroadcastReceived(Intent intent);

    protected void requestedPermissionGranted(int requestCode) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens only for the "notification_received" action on the app-local broadcast bus.
        LocalBroadcastManager.getInstance(this).registerReceiver(_localReceiver, new IntentFilter("notification_received"));
        // Each resume sends one screen view hit with the subclass's screen name.
        BatwaApplication.getApplication().getDefaultTracker().setScreenName(getScreenName());
        BatwaApplication.getApplication().getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(_localReceiver);
        super.onPause();
    }

    public void ensureLogin(IOperationListener listener) {
        LoginDelegate.getInstance(this).ensureLogin(listener);
    }

    public void ensurePermissions(String[] permissions, int requestCode, IOperationListener listener) {
        PermissionsDelegate.getInstance(this).ensurePermissions(permissions, requestCode, listener);
    }

    /**
     * Completes at once (no error) when the user already has a handle; otherwise asks for one and
     * saves it, reporting an error when cancelled or when the save fails.
     */
    public void ensureUserHandle(final IOperationListener listener) {
        if (BatuwaUser.getCurrentUser().hasProfile()) {
            listener.onOperationCompleted(false, null);
            return;
        }
        // The dialog can't be cancelled with back or an outside touch, so the listener is answered
        // through one of the two buttons.
        final EditText handleText = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle("Choose a User Handle")
                .setMessage("Your handle is shown with the photos you post and like.")
                .setView(handleText)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String handle = handleText.getText().toString().trim();
                        // A handle that is empty after trimming counts as an error, the same as
                        // Cancel, and nothing is saved.
                        if (Util.isStringEmpty(handle)) {
                            listener.onOperationCompleted(true, null);
                            return;
                        }
                        BatuwaUser.getCurrentUser().setUserHandle(handle);
                        BatuwaUser.getCurrentUser().getUserinContext().saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                // The save error itself is passed as the result; on success the
                                // listener gets false and null.
                                listener.onOperationCompleted(e != null, e);
                            }
                        });
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onOperationCompleted(true, null);
                    }
                })
                .show();
    }

    public void imageSelectionRequested(IOperationWithInputListener listener) {
        // Passes the screen's bottomSheet view to the delegate along with the listener.
        ImageSelectorDelegate.getInstance(this, (BottomSheetLayout) findViewById(R.id.bottomSheet)).imageSelectionRequested(listener);
    }

    public void showSelectedImage(Uri imageUri, String targetId, String targetType, String meta) {
        UserPhoto photo = new UserPhoto(imageUri);
        // Parse refuses null values; a wall photo has no target id.
        if (targetId != null)
            photo.setTargetID(targetId);
        photo.setTargetType(targetType);
        photo.setMetaDescription(meta);
        startSelfieEdit(photo, false);
    }

    public void showSelectedImage(Uri imageUri, boolean deepLinked) {
        UserPhoto photo = new UserPhoto(imageUri);
        // Photos picked this way always go to the wall, with no target id or meta description.
        photo.setTargetType(UserPhoto.TARGET_TYPE_WALL);
        startSelfieEdit(photo, deepLinked);
    }

    private void startSelfieEdit(UserPhoto photo, boolean deepLinked) {
        Intent intent = new Intent(this, SelfieEditActivity.class);
        intent.putExtra("NewPhoto", photo);
        intent.putExtra("DeepLinkRequest", deepLinked);
        // The request code tells which kind of edit came back; onActivityResult then hands the
        // result to any listener stored under that code.
        startActivityForResult(intent, deepLinked ? IOperationIDs.OP_SELFIE_EDIT_DEEP_LINKED_REQUEST : IOperationIDs.OP_IMAGE_SELECTED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The upload message is kept as the persistent message, so back or dismissSnackBar can
        // close it.
        if (resultCode == IOperationIDs.OP_PHOTO_UPLOAD_SUCCESS) {
            Snackbar message = getPhotoUploadMessage();
            if (message != null) {
                _persistentMessage = message;
                message.show();
            }
        }
        // Any result code other than RESULT_OK, including a cancel, is reported as an error, with
        // the Intent passed as the result.
        completePendingOperation(requestCode, resultCode != RESULT_OK, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted only when at least one result came back and each one is PERMISSION_GRANTED; an
        // empty array, as after an interrupted request, counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED)
                granted = false;
        }
        // The pending listener is answered before the subclass hook runs, with the raw grant
        // results as its data.
        completePendingOperation(requestCode, !granted, grantResults);
        if (granted)
            requestedPermissionGranted(requestCode);
        else
            requestedPermissionDenied(requestCode);
    }

    /** Hands a result to the listener the delegates stored under its request code. */
    private void completePendingOperation(int requestCode, boolean hadError, Object data) {
        // Removing rather than reading means a repeated result for the same code finds no listener
        // and is dropped.
        IOperationListener listener = PendingOperationsStore.getInstance().remove(requestCode);
        if (listener != null)
            listener.onOperationCompleted(hadError, data);
    }

    public void showOfferWall() {
        Intent intent = new Intent(this, POKKTLaunchActivity.class);
        // The offer wall becomes the only screen, so back from it leaves the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void showProgressDialog(String message) {
        _progressDialog = new ProgressDialog(this);
        _progressDialog.setMessage(message);
        _progressDialog.show();
    }

    public void hideProgressDialog() {
        // Does nothing when no dialog is held, and clearing the field makes a second call a no-op.
        if (_progressDialog != null) {
            _progressDialog.dismiss();
            _progressDialog = null;
        }
    }

    /**
     * A persistent message stays until dismissed; back dismisses it first (isSnackbarVisibile).
     */
    public void showMessage(String message, int messageType, boolean persistent) {
        // Persistent messages never time out; the others use the long duration.
        Snackbar snackbar = Snackbar.make(getCoordinatorLayout(), message, persistent ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG);
        // Alert and warning types get fixed colours; any other type, including info, uses the
        // app's indicator colour.
        if (messageType == Constants.MESSAGE_TYPE_ALERT)
            snackbar.getView().setBackgroundColor(Color.parseColor("#F44336"));
        else if (messageType == Constants.MESSAGE_TYPE_WARNING)
            snackbar.getView().setBackgroundColor(Color.parseColor("#FFA000"));
        else
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.indicator));
        // A short message is not tracked, so isSnackbarVisibile and dismissSnackBar ignore it.
        if (persistent)
            _persistentMessage = snackbar;
        snackbar.show();
    }

    public boolean isSnackbarVisibile() {
        // False once the message has timed out or been swiped away, even though the field still
        // holds it.
        return _persistentMessage != null && _persistentMessage.isShown();
    }

    public void dismissSnackBar() {
        if (_persistentMessage != null) {
            _persistentMessage.dismiss();
            _persistentMessage = null;
        }
    }

    public void showInstallBonusMessage() {
        // Shown as persistent, so it stays until dismissed.
        showMessage("Welcome! You have received your install bonus of free Likes.", Constants.MESSAGE_TYPE_INFO, true);
    }

    public void displayUserLikedList(UserPhoto photo) {
        showUserList(UsersListFragment.newInstance(photo));
    }

    public void showFollowing(BatuwaUser user) {
        showUserList(UsersListFragment.newInstance(user, BatuwaUser.FOLLOWING));
    }

    public void showFollowers(BatuwaUser user) {
        showUserList(UsersListFragment.newInstance(user, BatuwaUser.FOLLOWERS));
    }

    public boolean isUserListVisible() {
        // Counts every back stack entry of the support fragment manager; showUserList adds one
        // entry per list.
        return getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    /**
     * User lists open in a container laid over the screen's content (the list's layout has its own
     * background), on the back stack, so back and the screens' up handling close them.
     */
    private void showUserList(UsersListFragment fragment) {
        // The container and the back stack listener are set up once per activity, and later lists
        // reuse them.
        if (_userListContainerId == 0) {
            FrameLayout container = new FrameLayout(this);
            // A generated id does not clash with the ids in the screen's own layout.
            _userListContainerId = ViewCompat.generateViewId();
            container.setId(_userListContainerId);
            ((ViewGroup) findViewById(android.R.id.content)).addView(container,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    // The list puts its own toolbar in the action bar; give the screen's back.
                    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                    if (!isUserListVisible() && toolbar != null)
                        setSupportActionBar(toolbar);
                }
            });
        }
        // Each list is added over any earlier one rather than replacing it, with one back stack
        // entry per list, so back pops them one at a time.
        getSupportFragmentManager().beginTransaction()
                .add(_userListContainerId, fragment)
                .addToBackStack(null)
                .commit();
    }

    public void showUserProfileScreen(boolean showProfilePrompt) {
        // No view to start from: the reveal starts at the top right, where the profile action is.
        int[] startingLocation = new int[]{getWindow().getDecorView().getWidth(), 0};
        UserProfileActivity.startUserProfileFromLocation(startingLocation, showProfilePrompt, this);
    }

    public void showUserProfileScreen(View view, boolean showProfilePrompt, ParseUser user) {
        UserProfileActivity.startUserProfileFromLocation(getStartingLocation(view), showProfilePrompt, this, user);
    }

    public void showTrendScreen(String hashTag, View view) {
        TrendActivity.startTrendFromLocation(getStartingLocation(view), this, hashTag);
    }

    private int[] getStartingLocation(View view) {
        // Gives the view's horizontal centre and top edge in screen coordinates: for a view at
        // x=100, y=300 with width 40 this is {120, 300}.
        int[] startingLocation = new int[2];
        view.getLocationOnScreen(startingLocation);
        startingLocation[0] += view.getWidth() / 2;
        return startingLocation;
    }

    public void shareSelfieLink(UserPhoto photo) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // Sends plain text through the system chooser, with the photo's object id appended to the
        // link.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Check out this photo: " + PHOTO_LINK + photo.getObjectId());
        startActivity(Intent.createChooser(shareIntent, "Share using"));
    }

    public void reportPhoto(UserPhoto photo) {
        // Only a message is shown; no list or stored state changes here.
        ServiceDelegate.getInstance().reportPhoto(photo, new IOperationListener() {
            @Override
            public void onOperationCompleted(boolean hadError, Object result) {
                if (hadError)
                    showMessage("Could not report the photo. Please try again.", Constants.MESSAGE_TYPE_ALERT, false);
                else
                    showMessage("Photo reported. Thank you.", Constants.MESSAGE_TYPE_INFO, false);
            }

            @Override
            public void onBeginOperation() {

            }
        });
    }

    /** Deletes the user's own photo and drops it from the self feed. */
    public void deletePhoto(final UserPhoto photo, final IOperationListener listener) {
        photo.deleteInBackground(new DeleteCallback() {
            @Override
            public void done(ParseException e) {
                // The self feed changes only after the server delete succeeds; the listener hears
                // of either outcome, with the error as its result.
                if (e == null)
                    PhotoFeed.selfFeed().deletePhoto(photo);
                listener.onOperationCompleted(e != null, e);
            }
        });
    }
}
