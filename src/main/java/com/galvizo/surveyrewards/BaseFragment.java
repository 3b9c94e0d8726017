package com.galvizo.surveyrewards;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.paginate.Paginate;
import com.paginate.recycler.LoadingListItemCreator;

/**
 * A tab whose list (R.id.rvFeed, directly inside a SwipeRefreshLayout) refreshes on pull and pages
 * through Paginate; tabs without that list get neither.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * These flags exist before Paginate does. A value set earlier is applied when Paginate is
     * built.
     */
    private Paginate _paginate;
    private boolean _isLoadingMore;
    private boolean _hasLoadedAllItems;

    // Paginate polls isLoading(); the flag is raised here and cleared by onDataLoaded().
    private final Paginate.Callbacks _callbacks = new Paginate.Callbacks() {
        @Override
        public void onLoadMore() {
            _isLoadingMore = true;
            Log.d("BaseFragment", "Load More requested 111");
            loadMoreRequested();
        }

        @Override
        public boolean isLoading() {
            return _isLoadingMore;
        }

        @Override
        public boolean hasLoadedAllItems() {
            return _hasLoadedAllItems;
        }
    };

    public abstract void refreshRequested();

    public abstract void loadMoreRequested();

    public abstract LoadingListItemCreator getListItemCreator();

    public abstract void onMessageReceived(String message, Bundle data);

    public void setIsDisplayed(boolean isDisplayed) {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tabs without rvFeed get neither pull-to-refresh nor paging.
        if (getFeedContainer() != null) {
            getRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshRequested();
                }
            });
            setLoadMoreListener();
        }
    }

    protected RecyclerView getFeedContainer() {
        return (RecyclerView) getView().findViewById(R.id.rvFeed);
    }

    private SwipeRefreshLayout getRefreshLayout() {
        // rvFeed's direct parent must be the SwipeRefreshLayout. Any wrapper in between breaks
        // this cast.
        return (SwipeRefreshLayout) getFeedContainer().getParent();
    }

    protected void setRefreshing(boolean refreshing) {
        getRefreshLayout().setRefreshing(refreshing);
    }

    /**
     * Paginate takes the opposite sense: all items loaded means no more data to load. Before
     * Paginate exists, only the flag is stored.
     */
    protected void setHasLoadedAllItems(boolean hasLoadedAllItems) {
        Log.d("BaseFragment", "setHasLoadedAllItems :: " + hasLoadedAllItems);
        _hasLoadedAllItems = hasLoadedAllItems;
        if (_paginate != null)
            _paginate.setHasMoreDataToLoad(!hasLoadedAllItems);
    }

    protected void onDataLoaded() {
        // Must be called after every page. Otherwise isLoading stays true and Paginate never asks
        // for another page.
        _isLoadingMore = false;
        // A list that gets its adapter only with its first page starts paging here.
        setLoadMoreListener();
    }

    /**
     * Paging needs the list's adapter, so it is set up once the list has one. Loading starts when
     * two items remain, and a loading row is shown while a page is pending.
     */
    private void setLoadMoreListener() {
        // Paginate is set up only once. The view check covers data arriving after the view is
        // gone.
        if (_paginate == null && getView() != null && getFeedContainer().getAdapter() != null) {
            LoadingListItemCreator creator = getListItemCreator();
            // An adapter handed back as its own creator builds no loading row (it only knows its
            // item types), so Paginate's default row is used for it.
            if (creator == getFeedContainer().getAdapter())
                creator = null;
            _paginate = Paginate.with(getFeedContainer(), _callbacks)
                    .setLoadingTriggerThreshold(2)
                    .addLoadingListItem(true)
                    .setLoadingListItemCreator(creator)
                    .build();
            _paginate.setHasMoreDataToLoad(!_hasLoadedAllItems);
        }
    }
}
