/*
 * Shows the invite layout as a BaseFragment page that has no list behaviour of its own. When its
 * view is created it fills in the share code. Each time the host marks it as displayed, it sends a
 * screen view hit to the app's default analytics tracker.
 */
package com.galvizo.surveyrewards;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.paginate.recycler.LoadingListItemCreator;
import com.parse.ParseUser;

public class InviteEarnFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.invite_share_activity, container, false);

    }

    /**
     * The page supplies no loading-row creator, and the load-more and refresh hooks below do
     * nothing.
     */
    @Override
    public LoadingListItemCreator getListItemCreator() {
        return null;
    }

    @Override
    public void loadMoreRequested() {
        //noop
    }


    @Override
    public void refreshRequested() {
        //noop
    }
    /**
     * Sets the share code, the current Parse user's objectId in lower case, by finding the view
     * through the activity, before the base class runs.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ((TextView)getActivity().findViewById(R.id.referrer_text)).setText("Share Code: "+ ParseUser.getCurrentUser().getObjectId().toLowerCase());
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setIsDisplayed(boolean isDisplayed) {
        super.setIsDisplayed(isDisplayed);
        // Hiding the page sends nothing; only becoming displayed reports a hit.
        if (!isDisplayed) {
            return;
        }
        // Each showing sends a screen view hit, with the screen named after the main activity
        // and this class.
        BatwaApplication.getApplication().getDefaultTracker().setScreenName("MainActivity" + "::" + InviteEarnFragment.class.getSimpleName());
        BatwaApplication.getApplication().getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onMessageReceived(String message, Bundle bundle) {
        // The message and the bundle are ignored; only a fixed log line is written.
        Log.d("InviteEarnFragment", "Load More Requested ");
    }
}
