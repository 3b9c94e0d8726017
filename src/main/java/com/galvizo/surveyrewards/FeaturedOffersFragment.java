/*
 * Shows offers from the shared OfferFeed singleton in the RecyclerView supplied by BaseFragment.
 * Loads start when the tab is displayed, on pull-to-refresh, and on load-more paging, and each one
 * goes through updateOfferFeed. On success, the callback fills the single adapter with the feed's
 * current offers, attaches the adapter the first time, and stops the refreshing indicator. A
 * "NO_MORE_OFFERS" error marks paging as finished. Both outcomes end in onDataLoaded.
 */
package com.galvizo.surveyrewards;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.android.gms.analytics.HitBuilders;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.paginate.recycler.LoadingListItemCreator;
import com.galvizo.surveyrewards.adapter.CustomRecycleListAdapter;
import com.galvizo.surveyrewards.feed.OfferFeed;

public class FeaturedOffersFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "FeaturedOffersFragment";


    private CustomRecycleListAdapter adapter;

    private Button btn;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        Log.d( TAG, "onCreateView   ::::::::::::::::::  1111111  "+toString());

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.offers_fragments,container,false);
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.d( TAG, "onViewCreated   ::::::::::::::::::    "+getView()+" -----------   "+this );

        // getView() is non-null here because onViewCreated runs after onCreateView has returned
        // the inflated view.
        ImageButton iBtn = (ImageButton)getView().findViewById( R.id.btnCreate );
        iBtn.setImageDrawable( new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_camera).color(Color.WHITE).sizeDp(24));

        // Lays out extra space beyond the visible area so items are prepared ahead of scrolling
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity())
        {
            // Lays out 150 extra pixels beyond the visible area.
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state)
            { return 150; }
        };
        getFeedContainer().setLayoutManager( layoutManager );

        Button taskList = new Button(getActivity());
        taskList.setText("Complete offers from the list below to earn money for the free Mobile Recharge. Tap on any offer below for details");
        taskList.setTextSize(10.0f);
        taskList.setBackgroundColor( ContextCompat.getColor( getActivity(),R.color.light_yellow) );

        // Only creates the adapter; it is set on the RecyclerView later, in the load callback,
        // once data has arrived.
        init();


        super.onViewCreated(view, savedInstanceState);

        // The indicator stays on until a successful load calls setRefreshing(false).
        setRefreshing( true );
    }


    @Override
    public void onResume() {

        super.onResume();
    }

    private void init()
    {

        Log.d( TAG,"Inside init :: " );

        // The adapter is created once and reused, so later fresh loads replace its contents
        // through setData instead of building a new adapter.
        if ( adapter == null ) adapter = new CustomRecycleListAdapter( getActivity() );

    }

    @Override
    public void setIsDisplayed( boolean p_isDisplayed )
    {
        Log.d( TAG,"Set is displayed :: "+adapter );
        super.setIsDisplayed(p_isDisplayed);

        // A fresh load starts if there is no adapter, if the adapter is empty, or if the
        // application asks for the tab to be refreshed. The screen view below is sent on every
        // call, whichever branch runs.
        if ( adapter == null ) {
            Log.d( TAG,"UPdate offer feed 3" );
            updateOfferFeed(true);
        }
        else if (adapter.getItemCount() == 0)
        {
            Log.d( TAG,"UPdate offer feed 4" );
            updateOfferFeed(true);
        }
        else if (BatwaApplication.getApplication().isRefreshTab() )
        {
            Log.d( TAG,"UPdate offer feed 5" );
            updateOfferFeed(true);
        }
        BatwaApplication.getApplication().getDefaultTracker().setScreenName("MainActivity::FeaturedOffersTab");
        BatwaApplication.getApplication().getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }


    @Override
    public void refreshRequested() {
        // Clears the end-of-list flag so that paging can continue after a refresh.
        setHasLoadedAllItems( false );
        Log.d( TAG,"UPdate offer feed 2" );
        updateOfferFeed(true);
    }

    private synchronized void updateOfferFeed( final boolean p_freshListRequested )
    {

        Log.d(TAG, "Update Offer OfferFeed :: "+p_freshListRequested );
        OfferFeed.getInstance().updateOfferFeed( new IOperationListener() {
            @Override
            public void onBeginOperation() {

            }

            @Override
            public void onOperationCompleted(boolean isError, Object result) {

                if ( isError )
                {

                    // Only this specific error result marks all items as loaded; other errors
                    // change nothing here before onDataLoaded.
                    if ( result.toString().equals( "NO_MORE_OFFERS" ))
                    {
                        setHasLoadedAllItems( true );
                    }
                }
                else
                {
                    Log.d(TAG, "Update Offer feed Completed 111::::  -----------  "+p_freshListRequested+"  --- Offers ---  "+OfferFeed.getInstance().getOffers().size() );

                    // For a fresh list, init() creates the adapter only when none exists yet.
                    if (p_freshListRequested) {
                        init();
                    }


                    // Passes the feed's whole current offer list, for fresh and paged loads alike.
                    adapter.setData(OfferFeed.getInstance().getOffers() );
                    // The adapter is attached only once; later loads rely on notifyDataSetChanged
                    // to redraw.
                    if (getFeedContainer().getAdapter() == null)
                        getFeedContainer().setAdapter(adapter);
                    Log.d("FeaturedOffersFragment", "Offer Wall Loaded" );

                    setRefreshing(false);

                    ((BaseActivity)getActivity()).onEventGenerated( 0 );

                    adapter.notifyDataSetChanged();
                }
                // Runs after both errors and successes, so every request is reported back as
                // finished.
                onDataLoaded();
            }
        },p_freshListRequested);



    }


    @Override
    public void onMessageReceived(String key, Bundle msg)
    {
        Log.d( "FeaturedOffersFragment", "On Message Received" );

    }


    @Override
    public void loadMoreRequested() {
        Log.d("FeaturedOffersFragment", "Load More Requested 1111");
        // Passing false skips init() in the callback and tells OfferFeed that this is not a
        // fresh-list request.
        updateOfferFeed(false);
    }

    @Override
    public LoadingListItemCreator getListItemCreator() {
        return null;
    }

    @Override
    public void onClick(View view) {

    }
}
