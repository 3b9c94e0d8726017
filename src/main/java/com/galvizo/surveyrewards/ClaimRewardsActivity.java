/*
 * Collects a claim code, checks it is not blank, and sends it to the cloud function
 * "referralSource" while a progress dialog shows. On success the same code is stored on the
 * current user as inviteSrcID and saved in the background, and the screen closes. On failure the
 * server's message appears in an error dialog.
 */
package com.galvizo.surveyrewards;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.rey.material.widget.EditText;

import java.util.HashMap;

public class ClaimRewardsActivity extends AppCompatActivity{
    EditText edtMobile,edtCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.claim_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        edtMobile = (EditText) findViewById(R.id.edtMobile);
        edtCode = (EditText) findViewById(R.id.edtCode);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            // Every menu item, including the up arrow enabled in onCreate, closes the screen.
            finish();
        return true;
    }

    /**
     * The code arrives exactly as typed, because validation trims only for its emptiness check, so
     * " ab " is sent with its spaces.
     */
    public void claim(final  String code){
      Log.v("ClaimRewardsActivity","claim called :: ");


        HashMap<String, Object> map = new HashMap<>();
        map.put("inviteSrcID", code);

        final ProgressDialog t_RechargeProgressDialog = ProgressDialog.show(ClaimRewardsActivity.this, "", "Claiming rewards. Please wait...",true);
        t_RechargeProgressDialog.show();

        // The callback runs after the call returns and dismisses the dialog first in both
        // outcomes. Any exception inside it is caught and printed.
        ParseCloud.callFunctionInBackground("referralSource", map, new FunctionCallback<String>() {
            public void done(String result, ParseException e) {
                try {
                    t_RechargeProgressDialog.dismiss();
                    if (e == null) {
                        ParseUser.getCurrentUser().put("inviteSrcID", code);
                        // The user save is not awaited, so the toast and finish happen even if
                        // that save later fails.
                        ParseUser.getCurrentUser().saveInBackground();

                        Toast.makeText(ClaimRewardsActivity.this,"Claim requested successfully.",Toast.LENGTH_LONG).show();

                        finish();
                    } else {
                        BatwaApplication.getApplication().showDialog(ClaimRewardsActivity.this,e.getMessage(), "Error");
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    public void onRefer(View view){
        if(validateValues()){
            claim(edtCode.getText().toString());
        }

    }

    public void findShare(View view){
        BatwaApplication.getApplication().showDialog(ClaimRewardsActivity.this,"Your friend can find their share code on the Invite and Share Screen", "Find ShareCode");
    }

    private boolean validateValues() {
        // Trimming makes input of only spaces count as empty, so it shows the field error and
        // blocks the claim.
        if(edtCode.getText().toString().trim().equals("")){
            edtCode.setError("Please enter claim code");
            return false;
        }
        return true;
    }

}
