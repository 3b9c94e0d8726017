/*
 * Lists recharge plans for one mobile number in four tabs and returns the plan the user picks.
 * onCreate reads the number and operator from the launching intent, puts four empty lists into
 * data under "topups", "2g", "3g" and "other", and attaches a pager whose adapter gives each tab
 * the list for its position. getPlans then fetches the plans through a cloud function. Its
 * callback adds each plan to the matching list, sorts the lists and tells every tab's adapter to
 * refresh. onItemClick sends the chosen plan back as the activity result and closes the screen.
 */
package com.galvizo.surveyrewards;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.galvizo.surveyrewards.feed.OfferFeed;
import com.galvizo.surveyrewards.model.Plan;
import com.galvizo.surveyrewards.util.ParseProxyObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PlansActivity extends AppCompatActivity {
    private MyPagerAdapter adapter;
    private ViewPager pager;
    private SmartTabLayout tabs;
    /**
     * Maps a tab key to its plan list; the callback fills the list objects already in the map,
     * which are the ones getItem handed to the tabs.
     */
    HashMap<String, ArrayList<Plan>> data;

    String _mobileNumber;
    String _mobileOperatorID;
    String _mobileOperator;
    /**
     * Starts as the "other" list and is replaced by the whole fetched list in the callback, while
     * data keeps the original "other" list.
     */
    private ArrayList<Plan> _plans;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {

            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("Plan");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // RechargeActivity.browsePlans puts these: the number as typed, the operator's display
        // name and its product ID.
        _mobileNumber = getIntent().getStringExtra("_mobileNumber");
        _mobileOperator = getIntent().getStringExtra("_mobileOperator");
        _mobileOperatorID = getIntent().getStringExtra("_mobileOperatorID");





        data = new HashMap<>();
        _plans = new ArrayList<>();
        ArrayList<Plan> topupPlans = new ArrayList<>();
        ArrayList<Plan> plans2g = new ArrayList<>();
        ArrayList<Plan> plans3g = new ArrayList<>();

        data.put("topups", topupPlans);
        data.put("2g", plans2g);
        data.put("3g", plans3g);
        data.put("other", _plans);
        tabs = (SmartTabLayout) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // Tabs the system recreated (after a rotation or process death) come back without their
        // lists: give each the list the adapter hands its position.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            ((FragmentPlan) fragment).data = ((FragmentPlan) adapter.getItem(Integer.parseInt(fragment.getArguments().getString("TEXT_FRAGMENT")))).data;
        }
        // Converts 4 dp to pixels for the current screen, e.g. 8 px at a density of 2.0.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        // Linked after setAdapter so the tab strip can read its titles and count from the adapter.
        tabs.setViewPager(pager);
        // Runs last so the tab fragments exist when the callback refreshes them.
        getPlans();
    }

    public void getPlans(){
// Make a function call
        final HashMap<String, String> params = new HashMap<>();
        params.put("mobileNumber", _mobileNumber);
        params.put("productID", _mobileOperatorID);
        params.put("operatorID", _mobileOperator);
        // Sends the first four characters, e.g. "9876" for "9876543210"; substring needs at least
        // four, and browsePlans starts this screen only after checking for exactly ten.
        params.put("mobileNumberStart", _mobileNumber.substring(0, 4));


        // The dialog is indeterminate; the callback dismisses it first, on success and on error
        // alike.
        final ProgressDialog t_RechargeProgressDialog = ProgressDialog.show(this, "", "Getting plans. Please Wait...", true);
        t_RechargeProgressDialog.show();
        ParseCloud.callFunctionInBackground("getRechargePlans", params, new FunctionCallback<ArrayList<Plan>>() {
            public void done(ArrayList<Plan>plans, ParseException e) {
                t_RechargeProgressDialog.dismiss();
                if (e == null) {
                    Log.v("POKKTLaunchActivity", "Cloud Function ::  "+ plans);
                    _plans = plans;
                    OfferFeed.getInstance().setPlans(plans);

                    // Adds into the existing lists rather than new ones, because those objects are
                    // what the tabs were given.
                    ArrayList<Plan> topupPlans = data.get("topups");
                    ArrayList<Plan> plans2g = data.get("2g");
                    ArrayList<Plan> plans3g = data.get("3g");
                    ArrayList<Plan> other = data.get("other");

                    // Types match without regard to case; a plan whose type is none of the four
                    // appears in no tab.
                    for (int i = 0; i < _plans.size(); i++) {
                        Plan plan = _plans.get(i);
                        if (plan.getRecharge_type().equalsIgnoreCase("Topup")) {
                            topupPlans.add(plan);
                        } else if (plan.getRecharge_type().equalsIgnoreCase("2G")) {
                            plans2g.add(plan);
                        } else if (plan.getRecharge_type().equalsIgnoreCase("3G")) {
                            plans3g.add(plan);
                        } else if (plan.getRecharge_type().equalsIgnoreCase("Other")) {
                            other.add(plan);
                        }
                    }
                    // Uses Plan's own ordering; Plan must be Comparable for these calls.
                    Collections.sort(topupPlans);
                    Collections.sort(plans2g);
                    Collections.sort(plans3g);
                    Collections.sort(other);
                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        ((FragmentPlan) fragment).adapter.notifyDataSetChanged();
                    }

                    // Puts back the same objects just read, so the map is unchanged.
                    data.put("topups", topupPlans);
                    data.put("2g", plans2g);
                    data.put("3g", plans3g);
                    data.put("other", other);

                } else {
                    // On failure the lists stay empty and the error text is shown in a dialog.
                    BatwaApplication.getApplication().showDialog(PlansActivity.this, e.getMessage(), "Error");
                    Log.v("POKKTLaunchActivity", "Error in Cloud Function ::  "+ e);
                }
            }
        });
    }

    /**
     * The plan is wrapped in ParseProxyObject so it can travel as an intent extra;
     * RechargeActivity.onActivityResult reads it under "plan" and takes its "recharge_amount".
     */
    public void onItemClick(Plan plan){
        Log.e("PlanClick", plan.toString());
        ParseProxyObject proxy = new ParseProxyObject(plan);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("plan", proxy);
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * Order must match getItem: 0 is topups, 1 is 2G, 2 is 3G, 3 is other; the array length
         * also sets the tab count.
         */
        private final String[] TITLES = {"Topup Plans", "2G Plans", "3G Plans", "Other Plans"};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        /**
         * The pager calls this for a position that has no fragment yet, and the loop in onCreate
         * calls it to get the list for a recreated tab. The position goes in as text, e.g. "2" for
         * the 3G tab, and any position above 2 gets the "other" list.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return FragmentPlan.newInstance("" + position, data.get("topups"));
            } else if (position == 1) {
                return FragmentPlan.newInstance("" + position, data.get("2g"));
            } else if (position == 2) {
                return FragmentPlan.newInstance("" + position, data.get("3g"));
            } else {
                return FragmentPlan.newInstance("" + position, data.get("other"));
            }
        }

    }
}
