/*
 * Works out which of the requested permissions are not yet granted and asks the system for only
 * those. The caller's listener is parked in PendingOperationsStore under the request code, or
 * called at once with no error when nothing is missing. One shared instance has its activity
 * replaced on every getInstance call.
 */
package com.galvizo.surveyrewards.delegates;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.galvizo.surveyrewards.BaseActivity;
import com.galvizo.surveyrewards.IOperationListener;
import com.galvizo.surveyrewards.PendingOperationsStore;

import java.util.ArrayList;

/**
 * Use this for get the Permission Authorization
 */
public class PermissionsDelegate {

    public static final String TAG = "PermissionsDelegate";

    private static PermissionsDelegate _INSTANCE;

    private BaseActivity _parentActivity;

    public static PermissionsDelegate getInstance(BaseActivity parentActivity) {
        if (_INSTANCE == null) {
            _INSTANCE = new PermissionsDelegate();
        }
        _INSTANCE._parentActivity = parentActivity;

        return _INSTANCE;
    }

    private PermissionsDelegate() {

    }

    /**
     * A null or empty array, or one where everything is already granted, succeeds at once; for
     * example, with storage granted and camera not, only camera is requested. The list stays null
     * until the first missing permission is found, and that null is what selects the
     * immediate-success branch.
     */
    public void ensurePermissions(String[] p_Permissions, int p_RequestCode, final IOperationListener p_OperationStartListener) {
        Log.d(TAG, "Requested Permissions :: " + (p_Permissions == null ? 0 : p_Permissions.length));
        ArrayList<String> requiredPermissions = null;
        if (p_Permissions != null) {
            for (int i = 0; i < p_Permissions.length; i++) {
                if (checkNeedsPermission(p_Permissions[i])) {
                    Log.d("SelfieFeedFragment", "Adding " + p_Permissions[i]);
                    if (requiredPermissions == null)
                        requiredPermissions = new ArrayList<>();
                    requiredPermissions.add(p_Permissions[i]);
                }

            }
        }
        Log.d(TAG, "REQUIRED Permissions :: " + requiredPermissions);

        if (requiredPermissions != null) {
            String[] requestPermissionsArray = new String[requiredPermissions.size()];
            requiredPermissions.toArray(requestPermissionsArray);
            Log.d(TAG, "REQUIRED Permissions :: " + requestPermissionsArray);

            requestForPermissions(requestPermissionsArray, p_RequestCode, p_OperationStartListener);

        } else {
            p_OperationStartListener.onOperationCompleted(false, null);
        }
    }

    public boolean checkNeedsPermission(String p_Permission) {
        // Below Jelly Bean a permission never counts as needed; from Jelly Bean up, it is needed
        // whenever the check is not PERMISSION_GRANTED.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ActivityCompat.checkSelfPermission(_parentActivity, p_Permission) != PackageManager.PERMISSION_GRANTED;
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void requestForPermissions(String[] p_Permissions, int p_RequestCode, IOperationListener p_IOperationListener) {
        Log.d("BaseActivity", "Request For permission :: " + p_Permissions.length);
        // The listener is stored before the system request starts, keyed by the same code the
        // request carries.
        PendingOperationsStore.getInstance().put(p_RequestCode, p_IOperationListener);
        ActivityCompat.requestPermissions(_parentActivity, p_Permissions, p_RequestCode);
    }

}
