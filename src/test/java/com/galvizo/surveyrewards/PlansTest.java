/*
 * Robolectric tests of browsing recharge plans. Seeded MobileRechargePlans rows are fetched into
 * per-type tabs of PlansActivity. That screen opens from RechargeActivity only once the number and
 * operator are valid, and a tapped plan comes back as an activity result that fills the amount
 * field. A second test checks that the tabs refill after recreation, and a third that a failed
 * plans call still reaches its listener with the error flag set. The list helper finds a tab's
 * RecyclerView by the index stored in its fragment's arguments.
 */
package com.galvizo.surveyrewards;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galvizo.surveyrewards.feed.OfferFeed;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recharge screen's Browse Plans opens the operator's plans by type tabs (cloud
 * getRechargePlans); a tapped plan's amount fills the recharge amount.
 */
public class PlansTest extends AppTest {

    @Test
    public void plansBrowsedFromRechargeListedByTypeAndTappedPlanFillsAmount() throws Exception {
        // Emptying the table first keeps the exact row counts asserted below independent of
        // earlier tests.
        clear("MobileRechargePlans");
        // Two Topup plans and one each of 2G, 3G and Other, so the Topup tab must show 2 rows and
        // the 2G tab 1.
        String[][] plans = {{"Topup", "50"}, {"Topup", "20"}, {"2G", "98"}, {"3G", "251"}, {"Other", "11"}};
        for (String[] p : plans) {
            create("MobileRechargePlans", json("recharge_operator", "Airtel", "recharge_type", p[0], "recharge_amount", p[1],
                    "recharge_validity", "28 days", "recharge_description", "Plan " + p[1], "recharge_talktime", p[1]));
        }
        login(50);
        POKKTLaunchActivity main = WalletTest.mainScreen();
        // Once signed in, the main screen asks for the phone-state permission.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.btnRecharge).performClick();
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        EditText number = (EditText) recharge.findViewById(R.id.mobileNumber);
        number.setText("98765");
        // A five-digit number must be refused in place with a field error, and no plans screen may
        // be started.
        findText(recharge, "Browse Plans").performClick();
        assertEquals("Mobile Number should be 10 digits", number.getError().toString());
        assertNull(shadowOf(recharge).getNextStartedActivity());

        number.setText("9876543210");
        ((Spinner) recharge.findViewById(R.id.mobileOperatorSpinner)).setSelection(1);
        findText(recharge, "Browse Plans").performClick();
        Intent intent = shadowOf(recharge).getNextStartedActivity();
        assertEquals("AT", intent.getStringExtra("_mobileOperatorID"));
        PlansActivity screen = launch(PlansActivity.class, intent);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        // Tab 1 is titled for 2G, so tab 0 read below is the Topup tab.
        assertEquals("2G Plans", pager.getAdapter().getPageTitle(1));

        final RecyclerView topups = list(screen, 0);
        // Rows arrive asynchronously from the backend, so both Topup plans are awaited before tab
        // 1 is counted without waiting.
        waitUntil(() -> topups.getChildCount() == 2);
        assertEquals(1, list(screen, 1).getChildCount());
        // The 20 plan, though created after the 50 one, must head the Topup tab, and its amount
        // ends the payout text.
        assertTrue(((TextView) topups.getChildAt(0).findViewById(R.id.payout)).getText().toString().endsWith(" 20"));
        topups.getChildAt(0).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The plans screen's result code and data are handed back to the recharge screen by hand,
        // with the intent that started it.
        shadowOf(recharge).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("20", ((EditText) recharge.findViewById(R.id.rechargeAmount)).getText().toString());
    }

    @Test
    public void plansShowAgainWhenTheScreenIsRecreated() throws Exception {
        clear("MobileRechargePlans");
        create("MobileRechargePlans", json("recharge_operator", "Airtel", "recharge_type", "Topup", "recharge_amount", "20"));
        login(50);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlansActivity.class).putExtra("_mobileNumber", "9876543210")
                .putExtra("_mobileOperator", "Airtel").putExtra("_mobileOperatorID", "AT");
        ActivityController<PlansActivity> controller = Robolectric.buildActivity(PlansActivity.class, intent).setup();
        // The single Topup plan must be listed before recreation, so that the check after it tests
        // a refill.
        waitUntil(() -> list(controller.get(), 0).getChildCount() == 1);
        controller.recreate(); // a rotation: the system recreates the tabs
        // The recreated activity has new fragments, so the list is looked up again and must refill
        // with the same one row.
        waitUntil(() -> list(controller.get(), 0).getChildCount() == 1);
    }

    @Test
    public void plansFailureReachesTheListener() throws Exception {
        login(0);
        // With the session ended the plans call must fail, and the listener's first value must be
        // true, the error flag.
        ExtrasTest.endSession();
        AtomicReference<Object[]> answer = new AtomicReference<>();
        HashMap<String, String> args = new HashMap<>();
        args.put("operatorID", "Airtel");
        OfferFeed.getInstance().getPlans(args, ExtrasTest.told(answer));
        waitUntil(() -> answer.get() != null);
        assertEquals(true, answer.get()[0]);
    }

    /**
     * Returns the list of the fragment whose TEXT_FRAGMENT argument is the tab index as text, or
     * null when none matches; every fragment in the manager must carry arguments and have a view.
     */
    private static RecyclerView list(PlansActivity screen, int tab) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (String.valueOf(tab).equals(f.getArguments().getString("TEXT_FRAGMENT"))) return (RecyclerView) f.getView().findViewById(R.id.list);
        }
        return null;
    }
}
