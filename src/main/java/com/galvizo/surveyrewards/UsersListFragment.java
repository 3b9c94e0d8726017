/*
 * Loads one list of users into a RecyclerView and lets the viewer open profiles and follow or
 * unfollow from it. onViewCreated sets up the host's toolbar and calls init. init attaches a
 * UsersAdapter and starts a single fetch. Each completion callback hands the result to the
 * adapter, redraws it, stops the refresh indicator and marks the list complete; refreshRequested
 * and loadMoreRequested do nothing, so no further fetch follows. The fragment is also the
 * adapter's click listener, which keeps profile navigation and follow toggling here and out of the
 * adapter.
 */
package com.galvizo.surveyrewards;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.paginate.recycler.LoadingListItemCreator;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.galvizo.surveyrewards.model.BatuwaUser;
import com.galvizo.surveyrewards.model.UserPhoto;

import java.util.ArrayList;

/**
 * Shows the users who liked a photo, who follow a user, or whom a user follows. Which list appears
 * depends on the fields newInstance sets on each fragment.
 */
public class UsersListFragment extends BaseFragment implements UsersAdapter.OnUserItemClickListener
{
    public static final String TAG = FeaturedOffersFragment.class.getSimpleName();


    /**
     * Created once per fragment in init and reused if the view is created again, so it keeps the
     * last list it was given.
     */
    private UsersAdapter _usersAdapter;



    /**
     * Does nothing; the list is fetched only from init.
     */
    @Override
    public void refreshRequested()
    {

    }

    /**
     * Does nothing, in line with each completion callback calling setHasLoadedAllItems(true).
     */
    @Override
    public void loadMoreRequested()
    {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState)
    {

        Log.d(TAG, "onCreateView   ::::::::::::::::::  1111111  " + this.toString());

        return inflater.inflate(R.layout.fragment_users, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Log.d(TAG, "ON Options Items Selected :: 111111");
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMessageReceived(String key, Bundle extras)
    {

    }


    public static final int SOURCE_TYPE_PHOTO    =22;
    public static final int PHOTO_TYPE_SELF      =222;
    /**
     * Each fragment keeps its own input, so opening another list leaves this one's as it was.
     */
    public UserPhoto _currentPhoto;
    /**
     * Read only when _currentPhoto is null, because init checks the photo first.
     */
    public BatuwaUser                      _currentUser;
    /**
     * Stays -1 for the photo factory. init reads it to choose following or followers, and getTitle
     * reads it to choose the title.
     */
    public int                           _listType = -1;

    /**
     * Leaves _currentUser null and _listType at -1, so init fetches the users who liked the photo.
     */
    public static UsersListFragment newInstance(UserPhoto photo)
    {
        UsersListFragment fragment = new UsersListFragment();

        fragment._currentPhoto = photo;

        // An empty Bundle, so getArguments is non-null when it is passed to init.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * listType BatuwaUser.FOLLOWING selects the users being followed. Any other value selects
     * followers, and BatuwaUser.FOLLOWERS is the value that gives the "Followers" title.
     */
    public static UsersListFragment newInstance(BatuwaUser user, int listType)
    {
        UsersListFragment fragment = new UsersListFragment();

        fragment._currentUser = user;
        fragment._listType = listType;

        fragment.setArguments(new Bundle());
        return fragment;
    }


    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState)
    {
        Log.d(TAG, "onViewCreated   ::::::::::::::::::    " + getView() + " -----------   " + this);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        getFeedContainer().setLayoutManager(linearLayoutManager);

        // The indicator stays on until a completion callback calls setRefreshing(false).
        setRefreshing(true);

        // The toolbar is looked up in the host activity's layout, not the fragment's view, and
        // setup is skipped when the host has no fragToolbar. The casts require the host to be an
        // AppCompatActivity.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.fragToolbar);
        if (toolbar != null)
        {
            ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The action bar gets theme_primary as its background and a title from getTitle, which
            // depends on _listType.
            ColorDrawable colorDrawable = new ColorDrawable();
            colorDrawable.setColor(ContextCompat.getColor(getActivity(), R.color.theme_primary));
            ((AppCompatActivity)getActivity()).getSupportActionBar().setBackgroundDrawable(colorDrawable);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getTitle());
        }

        setRefreshing(true);
        // The arguments Bundle is always empty. init reads its inputs from this fragment's fields.
        init(this.getArguments());

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Starts at most one fetch: likers when _currentPhoto is set, otherwise following or followers
     * of _currentUser according to _listType. When both fields are null, no fetch starts and the
     * refresh indicator set in onViewCreated stays on.
     */
    private void init(Bundle arguments)
    {
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        getFeedContainer().setLayoutManager(linearLayoutManager);


        if(_usersAdapter == null)
        {
            _usersAdapter = new UsersAdapter(getActivity());
            _usersAdapter.setOnUserItemClickListener(this);
        }

        // Attached on every call, because the adapter object can outlive a previous view while
        // this container is new.
        getFeedContainer().setAdapter(_usersAdapter);

        if(_currentPhoto != null)
        {
            _currentPhoto.getLikedUsersList(new IOperationListener()
            {
                @Override
                public void onBeginOperation()
                {

                }

                @Override
                public void onOperationCompleted(boolean hadError, Object extra_data)
                {
                    // Each completion callback assumes extra_data is a list of ParseObject and
                    // ignores the error flag.
                    ArrayList<ParseObject> usersList = (ArrayList<ParseObject>) extra_data;

                    // setData stores the list without notifying the view, so the next line is what
                    // redraws the rows.
                    _usersAdapter.setData(usersList);
                    _usersAdapter.notifyDataSetChanged();
                    setRefreshing(false);
                    setHasLoadedAllItems(true);
                }
            }, true);
        }
        else if(_currentUser != null)
        {
            // list of users the current user follows
            if(_listType == BatuwaUser.FOLLOWING)
            {
                _currentUser.getUsersFollowing(new IOperationListener()
                {
                    @Override
                    public void onBeginOperation()
                    {

                    }

                    @Override
                    public void onOperationCompleted(boolean hadError, Object extra_data)
                    {
                        ArrayList<ParseObject> usersList = (ArrayList<ParseObject>) extra_data;

                        _usersAdapter.setData(usersList);
                        _usersAdapter.notifyDataSetChanged();
                        setRefreshing(false);
                        setHasLoadedAllItems(true);
                    }
                });
            }
            else
            {
                _currentUser.getFollowers(new IOperationListener()
                {
                    @Override
                    public void onBeginOperation()
                    {

                    }

                    @Override
                    public void onOperationCompleted(boolean hadError, Object extra_data)
                    {
                        ArrayList<ParseObject> usersList = (ArrayList<ParseObject>) extra_data;

                        _usersAdapter.setData(usersList);
                        _usersAdapter.notifyDataSetChanged();
                        setRefreshing(false);
                        setHasLoadedAllItems(true);
                    }
                });
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
    }

    /**
     * FOLLOWERS is checked before FOLLOWING. Any other _listType gets Liked By, the title for the
     * photo list.
     */
    private String getTitle()
    {
        if(_listType == BatuwaUser.FOLLOWERS)
        {
            return "Followers";
        }
        else if(_listType == BatuwaUser.FOLLOWING)
        {
            return "Following";
        }
        else
        {
            return "Liked By";
        }
    }

    /**
     * Casts the host to BaseActivity and opens the tapped user's profile, passing the tapped view
     * along.
     */
    @Override
    public void onUserProfileClick(View view, ParseUser selectedUser)
    {
        ((BaseActivity)getActivity()).showUserProfileScreen(view, false, selectedUser);
    }

    /**
     * Branches on the current user's follow state at tap time: not following calls followUser, and
     * following calls unFollowUser. notifyDataSetChanged then rebinds every row, so
     * setStateForFollow reads isFollowingUser again for each button.
     */
    @Override
    public void onFollowBtnClick(View view, ParseUser user)
    {
        Log.d(TAG, "Follow BTN Clicked ::  "+ BatuwaUser.getCurrentUser().isFollowingUser(user));

        if(!BatuwaUser.getCurrentUser().isFollowingUser(user))
        {
            BatuwaUser.getCurrentUser().followUser(user);
        }
        else
        {
            BatuwaUser.getCurrentUser().unFollowUser(user);
        }
        view.requestLayout();
         _usersAdapter.notifyDataSetChanged();
    }

    /**
     * The adapter also serves as the paging library's LoadingListItemCreator.
     */
    @Override
    public LoadingListItemCreator getListItemCreator()
    {
        return _usersAdapter;
    }
}
