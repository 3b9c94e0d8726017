/*
 * Returns the name of the first account of type "com.google" on the device, or null when there is
 * none. The GET_ACCOUNTS permission check only logs its result, and the account lookup runs either
 * way.
 */
package com.galvizo.surveyrewards;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

public class UserEmailFetcher {
    public static String getEmail(Context context) {


        int res = ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS);
        if (res == PackageManager.PERMISSION_DENIED) {
            Log.v("UserEmailFetcher", "Permission Denied");
        }
        else if (res == PackageManager.PERMISSION_GRANTED) {
            Log.v( "UserEmailFetcher", "Permission Granted  ");
        }
        AccountManager accountManager = AccountManager.get(context);
        Account account = getAccount(accountManager);
        Log.d("UserEmailFetcher", "Account :: " + account);
        if (account == null) {
            return null;
        } else {
            return account.name;
        }
    }

    private static Account getAccount(AccountManager accountManager) {
        // Takes the first account in the returned order; an empty array gives null.
        Account[] accounts = accountManager.getAccountsByType("com.google");
        Log.d("UserEmailFetcher", "accounts :: " + accounts.length);
        Account acc = null;
        if(accounts.length > 0)
            acc = accounts[0];
        return acc;
    }


}
