/*
 * Lets the user recharge a mobile number from the wallet. Pressing the recharge button runs
 * validateValues. If every check passes, it calls the cloud function "mobile_recharge" with the
 * number, the operator's product ID and the amount, and only logs the result. On start, a wallet
 * under Rs 10 brings up a dialog whose one button leads to the offer wall. browsePlans opens
 * PlansActivity for a result, and onActivityResult copies the chosen plan's amount into the amount
 * field, where it is still validated when the button is pressed.
 */
package com.galvizo.surveyrewards;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.galvizo.surveyrewards.util.ParseProxyObject;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;

public class RechargeActivity extends Activity {

    private static final String PLACEMENT_ID = "YOUR_PLACEMENT_ID";
    /**
     * Request code that onActivityResult checks to know the result came from PlansActivity.
     */
    private static final int PLANS_REQUEST = 1;
    private int _rechargeAmount;
    private String _mobileNumber;
    private String _mobileOperator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_layout);

        final Button button = (Button) findViewById(R.id.rechargeRequestBtn);
        Log.v(RechargeActivity.class.getName(), "Button  :: "+button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateValues shows its own field error or dialog, so a failed check just stops
                // here.
                if (!validateValues()) {
                    return;
                }
                // Make a function call
                _rechargeAmount = getRechargeAmount();
                _mobileNumber = getMobileNumber();
                _mobileOperator = getMobileOperator();

                // The amount goes in as an Integer and the operator as the product ID from
                // getMobileOperator, not the spinner label.
                HashMap<String, Object> params = new HashMap<>();
                params.put("mobileNumber", _mobileNumber);
                params.put("mobileOperator", _mobileOperator);
                params.put("topupAmt", _rechargeAmount);
                // On success only the result is logged; the form is left as it is.
                ParseCloud.callFunctionInBackground("mobile_recharge", params, new FunctionCallback<String>() {
                    public void done(String result, ParseException e) {
                        if (e == null) {
                            Log.v("POKKTLaunchActivity", "Cloud Function ::  "+ result);
                        } else {
                            BatwaApplication.getApplication().showDialog(RechargeActivity.this, e.getMessage(), "Error");
                            Log.v("POKKTLaunchActivity", "Error in Cloud Function ::  "+ e);
                        }
                    }
                });
            }
        });

        Spinner mobileOperatorSpinner = (Spinner) findViewById(R.id.mobileOperatorSpinner);
        // The spinner position also indexes operatorsProductID in getMobileOperator, so
        // R.array.operators and R.array.operatorsProductID must keep the same order and length.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.operators, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mobileOperatorSpinner.setAdapter(adapter);

        // "Loading" marks a wallet value not yet known, and the check is then skipped; otherwise
        // the value is parsed, e.g. "7.5" is under 10 and shows the dialog.
        if (!BatwaApplication.getApplication().getCurrentWalletValue().equals("Loading")) {
            float currentWalletValue = Float.parseFloat(BatwaApplication.getApplication().getCurrentWalletValue());
            if (currentWalletValue < 10) {
                showOfferDialog();
            }
        }

    }

    private void showOfferDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setMessage("You need a minimum of Rs 10 in your wallet to recharge.");
        alertDialogBuilder.setPositiveButton("Earn More Money",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showOfferWall(null);
                    }
                });

        // Not cancelable, so the button is the only way to close it, and that button leaves this
        // screen.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();

    }

    private void showOfferWall(View view){
        // CLEAR_TOP removes any activities above an existing POKKTLaunchActivity, and finish
        // closes this screen as well.
        Intent intent = new Intent(RechargeActivity.this, POKKTLaunchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The checks run in this order and the first failure returns false: number length, blank
     * amount, amount as an int, range 10 to 100 inclusive, wallet known, amount within wallet,
     * then operator chosen. For example "150" is refused as over 100, and "50" with a wallet of
     * "30.0" gets the wallet dialog.
     */
    private boolean validateValues() {
        if (!validateMobileNumber()) {
            return false;
        }

        EditText rechargeAmountText = (EditText) findViewById(R.id.rechargeAmount);
        String rechargeAmount = rechargeAmountText.getText().toString();
        if(rechargeAmount.trim().equals("")) {
            rechargeAmountText.setError("Please enter a recharge amount between 10 and 100");
            return false;
        }

        // Reaching this line means the field is non-blank. Surrounding spaces are ignored; a value
        // that is no int (too large, say) gets the same error as a blank one.
        int rechargeAmountInt;
        try {
            rechargeAmountInt = Integer.parseInt(rechargeAmount.trim());
        } catch (NumberFormatException e) {
            rechargeAmountText.setError("Please enter a recharge amount between 10 and 100");
            return false;
        }
        if(rechargeAmountInt < 10 ) {
            rechargeAmountText.setError("Recharge Value should be higher than Rs 10");
            return false;
        } else if (rechargeAmountInt > 100 ) {
            rechargeAmountText.setError("Recharge Value should be lesser than Rs 100");
            return false;
        }

        String walletValue = BatwaApplication.getApplication().getCurrentWalletValue();
        if (walletValue.equals("Loading")) {
            BatwaApplication.getApplication().showDialog(RechargeActivity.this, "Your wallet value is not available. Please wait for a couple of minutes and try again.", null);
            return false;
        }

        // Compares the int amount with the float balance: 50 against "49.5" fails, 49 passes.
        float walletValueNumber = Float.parseFloat(walletValue);
        if (rechargeAmountInt > walletValueNumber) {
            BatwaApplication.getApplication().showDialog(RechargeActivity.this, "Your current wallet value is Rs "+BatwaApplication.getApplication().getCurrentWalletValue()+ ". Please try again with a value lesser than your wallet value." , null);
            return false;
        }

        return validateMobileOperator();
    }

    private boolean validateMobileNumber() {
        EditText mobileNumberText = (EditText) findViewById(R.id.mobileNumber);
        String mobileNumber = mobileNumberText.getText().toString();
        // Only the length is checked here, not the characters.
        if (mobileNumber.length() != 10) {
            mobileNumberText.setError("Mobile Number should be 10 digits");
            return false;
        }
        return true;
    }

    private boolean validateMobileOperator() {
        Spinner spinner = (Spinner) findViewById(R.id.mobileOperatorSpinner);
        int selectedItemPosition = spinner.getSelectedItemPosition();
        // Position 0 counts as no choice, so the first entry of the operators array acts as a
        // prompt.
        if(selectedItemPosition == 0) {
            BatwaApplication.getApplication().showDialog(RechargeActivity.this,"Please select your Mobile Operator.",null);
            return false;
        }

        return true;
    }

    private String getMobileNumber() {
        EditText mobileNumberText = (EditText) findViewById(R.id.mobileNumber);
        return  mobileNumberText.getText().toString();
    }

    private int getRechargeAmount() {
        EditText rechargeAmountText = (EditText) findViewById(R.id.rechargeAmount);
        // Throws NumberFormatException on text that is not an int; it is only called after
        // validateValues has parsed the same text.
        return Integer.parseInt(rechargeAmountText.getText().toString().trim());
    }

    private String getMobileOperator() {
        Spinner spinner = (Spinner) findViewById(R.id.mobileOperatorSpinner);
        int selectedItemPosition = spinner.getSelectedItemPosition();

        String[] operatorsProductIDArray = getResources().getStringArray(R.array.operatorsProductID);
        // Picks the product ID at the spinner's position.
        return operatorsProductIDArray[selectedItemPosition];
    }

    /**
     * Opens the plans of the entered number's operator; the chosen plan comes back in
     * onActivityResult.
     */
    public void browsePlans(View view) {
        // Listing plans needs only the number and operator, so the amount is not checked; if the
        // number fails, the operator is not checked either.
        if (!validateMobileNumber() || !validateMobileOperator()) {
            return;
        }
        Spinner spinner = (Spinner) findViewById(R.id.mobileOperatorSpinner);
        Intent intent = new Intent(this, PlansActivity.class);
        intent.putExtra("_mobileNumber", getMobileNumber());
        // Sends the operator's display name from R.array.operators as well as the product ID;
        // PlansActivity reads both under these keys.
        intent.putExtra("_mobileOperator", getResources().getStringArray(R.array.operators)[spinner.getSelectedItemPosition()]);
        intent.putExtra("_mobileOperatorID", getMobileOperator());
        startActivityForResult(intent, PLANS_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A back press gives a code other than RESULT_OK, so the field stays as it is and data is
        // read only after PlansActivity set a result.
        if (requestCode == PLANS_REQUEST && resultCode == RESULT_OK) {
            // Reads the extra PlansActivity.onItemClick put under "plan"; its recharge_amount
            // becomes the amount text.
            ParseProxyObject plan = (ParseProxyObject) data.getSerializableExtra("plan");
            ((EditText) findViewById(R.id.rechargeAmount)).setText(plan.getString("recharge_amount"));
        }
    }

}
