/*
 * Shows a single-button dialog over an activity, with a title and message given by the caller, and
 * can relabel the button for invites. Pressing the button dismisses the dialog and, when the
 * finish flag is set, also closes the activity passed in.
 */
package com.galvizo.surveyrewards;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class CustomDialogClass extends Dialog implements
        android.view.View.OnClickListener {

    public Activity act;
    public Dialog d;
    String message;
    String title;
    boolean isFinish = true, needToFinish, inviteToFriend, isDoNotCheckBox;
    TextView tvMessage;
    public TextView btn;

    public CustomDialogClass(Activity act, String message, boolean p_Finishable, String title, boolean inviteToFriend, boolean isDoNotCheckBox) {
        super(act);
        this.needToFinish = p_Finishable;
        this.isFinish = p_Finishable;
        this.act = act;
        this.message = message;
        this.title = title;
        this.inviteToFriend = inviteToFriend;
        this.isDoNotCheckBox = isDoNotCheckBox;
    }

    /**
     * Unlike the shorter constructor, this one lets the flag that closes the activity
     * (p_isFinishable) differ from p_Finishable.
     */
    public CustomDialogClass(Activity act, String message, boolean p_Finishable, String title, boolean inviteToFriend, boolean isDoNotCheckBox, boolean p_isFinishable) {
        super(act);
        this.needToFinish = p_Finishable;
        this.act = act;
        this.message = message;
        this.title = title;
        this.inviteToFriend = inviteToFriend;
        this.isDoNotCheckBox = isDoNotCheckBox;
        this.isFinish = p_isFinishable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is removed before setContentView, because a window feature can't be
        // requested once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        btn = (TextView) findViewById(R.id.btn);
        btn.setOnClickListener(this);
        // Invite mode only changes the button text and centres the message. The click behaves the
        // same.
        if (inviteToFriend) {
            setBtnName("Invite to Earn");
        }

    }

    private void setBtnName(String name){
        tvMessage.setGravity(Gravity.CENTER);
        btn.setText(name);
    }
    @Override
    public void onClick(View v) {
        // On one click the host activity is finished first, then the dialog is dismissed.
        if(isFinish){
            act.finish();
        }
        dismiss();
    }
}
