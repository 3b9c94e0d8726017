/*
 * Shows the activity_alert_dialog layout and closes itself when the alertOk view is clicked.
 */
package com.galvizo.surveyrewards;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Dialog-themed screen telling the user the offer is done; AppListener opens it.
 */
public class AlertDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, which otherwise finds no alertOk view.
        setContentView(R.layout.activity_alert_dialog);
        findViewById(R.id.alertOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
