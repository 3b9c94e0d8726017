/*
 * Signs the device user into the Parse backend. ensureLogin first makes sure a remote config is
 * cached in BatuwaConfig, then reuses an already authenticated user or, after the account
 * permission step, shows a consent dialog. Accepting the dialog signs up with the device email and
 * a random password kept locally, and any sign-up error falls back to logging in with the same
 * credentials. After a success the install bonus is checked and the installation is tied to the
 * user and subscribed for push. One shared instance holds the latest activity.
 */
package com.galvizo.surveyrewards.delegates;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.app.util.Comman;
import com.parse.ConfigCallback;
import com.parse.LogInCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;
import com.galvizo.surveyrewards.BaseActivity;
import com.galvizo.surveyrewards.IOperationListener;
import com.galvizo.surveyrewards.IPermissionIDs;
import com.galvizo.surveyrewards.UserEmailFetcher;
import com.galvizo.surveyrewards.model.BatuwaConfig;
import com.galvizo.surveyrewards.model.BatuwaUser;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Use this for the user login and sign-up
 */
public class LoginDelegate {

    public static final String TAG = "LoginDelegate";

    /**
     * One instance shared by every caller; getInstance replaces its activity each time, so
     * callbacks use the most recent activity.
     */
    private static LoginDelegate _INSTANCE;

    /**
     * Requested under PERMISSION_ID_LOGIN before sign-up, which reads the device email.
     */
    private static String[] REQUIRED_PERMISSIONS_LOGIN;

    static {
        REQUIRED_PERMISSIONS_LOGIN = new String[]{
                android.Manifest.permission.GET_ACCOUNTS
        };
    }

    private com.galvizo.surveyrewards.BaseActivity _parentActivity;

    public static LoginDelegate getInstance(com.galvizo.surveyrewards.BaseActivity parentActivity) {
        if (_INSTANCE == null) {
            _INSTANCE = new LoginDelegate();
        }
        _INSTANCE._parentActivity = parentActivity;

        return _INSTANCE;
    }

    private LoginDelegate() {

    }

    /**
     * The config step's error flag is ignored, so login goes on even when fetching the config
     * failed; for an already authenticated user the listener is called before checkBonus and
     * subscribeForPush run.
     */
    public void ensureLogin(final IOperationListener p_ILoginOperationListener) {
        ensureConfig(new IOperationListener() {
            @Override
            public void onOperationCompleted(boolean hadError, Object returnValue) {
                Log.d(TAG, "Before Loggin IN :: " + ParseUser.getCurrentUser());

                if (ParseUser.getCurrentUser()!=null && ParseUser.getCurrentUser().isAuthenticated()) {
                    p_ILoginOperationListener.onOperationCompleted(false, ParseUser.getCurrentUser());
                    checkBonus();
                    subscribeForPush();
                } else {
                    // The permission outcome is not checked; initUser runs even when the request
                    // reports an error.
                    _parentActivity.ensurePermissions(REQUIRED_PERMISSIONS_LOGIN, IPermissionIDs.PERMISSION_ID_LOGIN, new IOperationListener() {
                        @Override
                        public void onOperationCompleted(boolean hadError, Object returnValue) {
                            Log.d(TAG, "*******(((((((((((((((((LOGIN PERMISSION))))))))))))))**************");
                            initUser(p_ILoginOperationListener);
                        }

                        @Override
                        public void onBeginOperation() {

                        }
                    });

                }

            }

            @Override
            public void onBeginOperation() {

            }
        });

    }

    /**
     * Always goes to sign-up; the current user is only logged, and an existing account is handled
     * by the login fallback in signUpUser.
     */
    private void initUser(final IOperationListener listener) {
        Log.d(TAG, "BatwaApplication :: initUser :: ");
        ParseUser currentUser = ParseUser.getCurrentUser();
        Log.d(TAG, "BatwaApplication :: initUser :: " + currentUser);

        signUpUser(listener);

    }

    private void loginUser(final IOperationListener p_OperationListener) {
        Log.d(TAG, "BatwaApplication :: loginUser :: ");
        // Logs in with the device email as username and this install's stored password, the same
        // pair signUpUser registers; on failure the listener gets hadError true and the exception
        // message as its value.
        ParseUser.logInInBackground(UserEmailFetcher.getEmail(_parentActivity), getPassword(), new LogInCallback()

        {
            public void done(ParseUser user, ParseException e) {
                Log.d(TAG, "arg0 :: " + user + "   arg1 :: " + e);
                if (e != null) {
                    p_OperationListener.onOperationCompleted(true, e.getMessage());
                    return;
                }

                // shareCode becomes the current user's objectId in lower case; put only changes
                // the local object, and no save follows in this method.
                user.put("shareCode", ParseUser.getCurrentUser().getObjectId().toLowerCase());

                subscribeForPush();
                checkBonus();
                p_OperationListener.onOperationCompleted(false, user);
            }


        });
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, so the flow continues only through
     * Accept or Exit.
     */
    private synchronized void signUpUser(final IOperationListener p_OperationListener)

    {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(_parentActivity, android.R.style.Theme_Material_Dialog_NoActionBar);
        } else {
            builder = new AlertDialog.Builder(_parentActivity);
        }
        builder.setMessage("The Application will now read your configured Email Address.\n\nYour email address is used to create your Mobile Recharge wallet within the application where all the points you earn will be credited. ");
        builder.setCancelable(false);

        builder.setPositiveButton("Accept and Continue", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                Log.d(TAG, "BatwaApplication :: signUpUser");
                ParseUser newUser = new ParseUser();
                Log.d(TAG, "BatwaApplication :: :::   " + newUser.getUsername());

                // The device email serves as both username and email, which is what loginUser
                // later logs in with.
                newUser.setUsername(UserEmailFetcher.getEmail(_parentActivity));
                newUser.setPassword(getPassword());
                newUser.setEmail(UserEmailFetcher.getEmail(_parentActivity));
                newUser.put("androidID", Comman.getAndroidId(_parentActivity));
                // The wallet starts as the string "0", not a number.
                newUser.put("wallet", "0");

                newUser.put("deviceName", Comman.getDeviceName());
                newUser.put("osVersion", Comman.getOsVersion(_parentActivity));
                newUser.put("carrierName", Comman.getcarrier_name(_parentActivity));


                newUser.signUpInBackground(new SignUpCallback()

                {
                    public void done(ParseException e) {

                        final ParseUser currentUser = ParseUser.getCurrentUser();
                        Log.d("POKKTLaunchActivity", "Sign up Current User ::  " + currentUser + "   ----   " + e);

                        // After a successful sign-up, the first-launch flag is set, and the
                        // install bonus message is flagged only when a config is cached and its
                        // install_bonus_active is true.
                        if (e == null) {
                            {
                                Log.d(TAG, "Setting Is First Ever Launch :: true");

                                BatuwaConfig.getInstance(_parentActivity).setisFirstEverLaunch(true);
                                // The null check is needed because ensureLogin proceeds even when
                                // the config fetch failed and left no config cached.
                                if (BatuwaConfig.getInstance(_parentActivity).getCurrentConfig() != null && BatuwaConfig.getInstance(_parentActivity).getCurrentConfig().getBoolean("install_bonus_active"))
                                    BatuwaConfig.getInstance(_parentActivity).setShowInstallBonusMessage(true);
                                p_OperationListener.onOperationCompleted(false, currentUser);
                                subscribeForPush();
                            }

                        }
                        else

                        {// Sign-up failed: fall back to logging in
                            Log.d("BatwaApplication", "222222222222  :: " + e);
                            // Any sign-up error, such as the username already being taken, leads
                            // to a login attempt with the same email and password.
                            loginUser(p_OperationListener);
                        }

                    }


                });

            }
        });
        builder.setNegativeButton("Cancel and Exit Application", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Exit just finishes the activity; the caller's listener is never called on this
                // path.
                _parentActivity.finish();


            }
        });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }


    /** This install's own random password for the device account, made at its first sign-up. */
    private String getPassword() {
        // The password lives in the private "BatwaPreferences" file and is made once; BigInteger
        // of 130 random bits in base 32 gives at most 26 characters, since 32^26 = 2^130. commit()
        // writes it synchronously before it is used, and clearing app data loses it.
        SharedPreferences preferences = _parentActivity.getSharedPreferences("BatwaPreferences", Context.MODE_PRIVATE);
        String password = preferences.getString("Password", null);
        if (password == null) {
            password = new BigInteger(130, new SecureRandom()).toString(32);
            preferences.edit().putString("Password", password).commit();
        }
        return password;
    }

    private void checkBonus() {
        // The install bonus message is flagged only when assignBonus returns true.
        if (BatuwaUser.getCurrentUser().assignBonus())
            BatuwaConfig.getInstance(_parentActivity).setShowInstallBonusMessage(true);
    }

    /**
     * Fetches the config only when none is cached. A fetch error reports (true, null), while a
     * success caches the fetched config and passes Parse's current config as the value.
     */
    private void ensureConfig(final IOperationListener p_IOperationListener) {
        Log.d(TAG, "Ensure Config 0 :: " + BatuwaConfig.getInstance(_parentActivity).getCurrentConfig());
        if (BatuwaConfig.getInstance(_parentActivity).getCurrentConfig() == null) {
            ParseConfig.getInBackground(new ConfigCallback() {
                @Override
                public void done(ParseConfig config, ParseException e) {
                    if (e != null) {
                        // Something went wrong. Go look at the ParseException to see what's up.
                        Log.d(TAG, "Ensure Config 1 :: " + ParseConfig.getCurrentConfig());
                        p_IOperationListener.onOperationCompleted(true, null);
                    } else {
                        BatuwaConfig.getInstance(_parentActivity).setCurrentConfig(config);
                        Log.d(TAG, "Ensure Config 2 :: " + ParseConfig.getCurrentConfig());
                        p_IOperationListener.onOperationCompleted(false, ParseConfig.getCurrentConfig());
                    }
                }
            });
        } else {
            Log.d(TAG, "Ensure Config 3 :: " + ParseConfig.getCurrentConfig());
            p_IOperationListener.onOperationCompleted(false, ParseConfig.getCurrentConfig());
        }
    }


    private void subscribeForPush() {
        // Any exception, such as a NullPointerException when there is no current user, is printed
        // and swallowed, so callers never see push setup fail.
        try {
            final ParseInstallation currentInstallation = ParseInstallation.getCurrentInstallation();
            Log.d(TAG, "Subscribe for Push :: " + currentInstallation);

            // user and username are filled only when missing, so values already on the
            // installation are kept.
            if (currentInstallation.get("user") == null)
                currentInstallation.put("user", ParseUser.getCurrentUser());

            if (currentInstallation.getString("username") == null) {
                currentInstallation.put("username", ParseUser.getCurrentUser().get("username"));
            }

            // The push subscription starts only after the installation save completes, whatever
            // its result; the subscription result is only logged.
            currentInstallation.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    ParsePush.subscribeInBackground("", new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            Log.d(TAG, "Parse Push Subscription :: " + e);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshing is just a fresh login with the stored credentials; the catch only covers
     * exceptions thrown before the background call starts, not errors reported to the callback.
     */
    public void refreshUser(IOperationListener listener) {
        try {
            loginUser(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
