package com.galvizo.surveyrewards;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.galvizo.surveyrewards.util.ParseProxyObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: recharge plans by type tabs (cloud getRechargePlans); a tapped plan is the screen's result. */
public class PlansTest extends AppTest {

    @Test
    public void plansListedByTypeAndTappedPlanReturned() throws Exception {
        String operator = "OP" + System.nanoTime();
        String[][] plans = {{"Topup", "50"}, {"Topup", "20"}, {"2G", "98"}, {"3G", "251"}, {"Other", "11"}};
        for (String[] p : plans) {
            create("MobileRechargePlans", json("recharge_operator", operator, "recharge_type", p[0], "recharge_amount", p[1],
                    "recharge_validity", "28 days", "recharge_description", "Plan " + p[1], "recharge_talktime", p[1]));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlansActivity.class)
                .putExtra("_mobileNumber", "9876543210").putExtra("_mobileOperator", operator).putExtra("_mobileOperatorID", "AT");
        PlansActivity screen = launch(PlansActivity.class, intent);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        assertEquals("2G Plans", pager.getAdapter().getPageTitle(1));

        final RecyclerView topups = list(screen, 0);
        waitUntil(() -> topups.getChildCount() == 2);
        assertEquals(1, list(screen, 1).getChildCount());
        assertTrue(((TextView) topups.getChildAt(0).findViewById(R.id.payout)).getText().toString().endsWith(" 20"));
        topups.getChildAt(0).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        ParseProxyObject plan = (ParseProxyObject) shadowOf(screen).getResultIntent().getSerializableExtra("plan");
        assertEquals("20", plan.getString("recharge_amount"));
        assertEquals("Plan 20", plan.getString("recharge_description"));
    }

    private static RecyclerView list(PlansActivity screen, int tab) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (String.valueOf(tab).equals(f.getArguments().getString("TEXT_FRAGMENT"))) return (RecyclerView) f.getView().findViewById(R.id.list);
        }
        return null;
    }
}
