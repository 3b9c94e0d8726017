/*
 * Shows a swipeable pager of photos, one page per photo, opening at the position passed in the
 * intent. The "type" extra picks the source: 0 uses the shared wall feed, any other value queries
 * the current user's own photos through Parse. onCreate reads the extras, starts the load and then
 * creates the adapter. The load callbacks give the adapter the results, refresh it and move to the
 * selected page. The adapter reads the activity's type on every call, so the activity and adapter
 * always agree on the live source.
 */
package com.galvizo.surveyrewards;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.galvizo.surveyrewards.feed.PhotoFeed;
import com.galvizo.surveyrewards.model.BatuwaUser;
import com.galvizo.surveyrewards.model.UserPhoto;

import java.util.ArrayList;
import java.util.List;

public class SelfieDetailsPagerActivity extends AppCompatActivity {

    ViewPager mViewPager;
    private PhotoFeed _feedData;
    private List<UserPhoto> userPhotos;
    /**
     * selectedPosition is the page to show once data has arrived. type chooses the data source,
     * with 0 meaning the wall feed.
     */
    int selectedPosition, type;
    private CustomPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_selfie_pager_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar ab = getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // Missing extras both default to 0, which gives the first page of the wall feed.
        this.selectedPosition = getIntent().getIntExtra("position", 0);
        this.type = getIntent().getIntExtra("type", 0);

        loadData();
        setTitle("");

        mViewPager = (ViewPager) findViewById(R.id.pager);
        adapter = new CustomPagerAdapter(getSupportFragmentManager(), this);
        mViewPager.setAdapter(adapter);
    }

    /**
     * For example, type 0 refreshes the wall feed and type 1 queries the user's own photos.
     * getItem and getCount branch on the same test.
     */
    public void loadData() {
        if (this.type == 0)
            getSelfieWall();
        else
            getSelfies();
    }

    public void getSelfies(){
        BatuwaUser user = BatuwaUser.getCurrentUser();

        // A failed query passes a null list: it is reported and the pager stays empty.
        user.getUserPhotos().findInBackground(new FindCallback<UserPhoto>() {
            @Override
            public void done(List<UserPhoto> objects, ParseException e) {
                if (e != null) {
                    Toast.makeText(SelfieDetailsPagerActivity.this, "Could not load your photos. Please try again.", Toast.LENGTH_LONG).show();
                    return;
                }
                userPhotos = objects;
                // The adapter gets its own copy of the list, so later changes to the userPhotos
                // field do not reach it.
                adapter.setUserPhotos(new ArrayList<UserPhoto>(objects));
                adapter.notifyDataSetChanged();
                // The page is set after notifyDataSetChanged so that getCount already covers it.
                // ViewPager clamps a position past the end to the last page.
                mViewPager.setCurrentItem(selectedPosition);
            }
        });
    }

    public void getSelfieWall() {
        // The callback reads the feed back from the shared wall feed, not from p_Result. false is
        // the same flag that SelfieFeedFragment passes as isRefreshingList.
        PhotoFeed.getWallFeed().updatePhotoFeed(new IOperationListener() {

            @Override
            public void onOperationCompleted(boolean p_OperationError, Object p_Result) {
                // p_OperationError is only logged; the feed is handed to the adapter either way.
                Log.d("SelfieFeedFragment", "Get Selfie Wall :: p_OperationError  :: "+p_OperationError);
                _feedData = PhotoFeed.getWallFeed();
                adapter.set_feedData(_feedData);
                adapter.notifyDataSetChanged();
                mViewPager.setCurrentItem(selectedPosition);
            }

            @Override
            public void onBeginOperation() {

            }
        }, false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Up closes the pager, and the item is still passed to the superclass.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

   /**
    * Builds one PhotoPageFragment per position. The state-saving base class can drop off-screen
    * pages and restore them later from their arguments.
    */
   public class CustomPagerAdapter extends FragmentStatePagerAdapter {

        ArrayList<UserPhoto> userPhotos;

        protected Context mContext;
        private PhotoFeed _feedData;

        public CustomPagerAdapter(FragmentManager fragmentManager, Context context) {
            super(fragmentManager);
            mContext = context;

            userPhotos = new ArrayList<>();
            // The adapter starts on the shared wall feed, so getCount works before any load
            // finishes. The user list starts empty, so a type other than 0 shows no pages until
            // getSelfies returns.
            _feedData = PhotoFeed.getWallFeed();
        }

        @Override
        public Fragment getItem(int i) {

            UserPhoto userPhoto;
            if(type == 0) {
                // Positions index the feed directly, so they follow the feed's current order.
                userPhoto = _feedData.getUserPhoto(i);
            } else {
                userPhoto = userPhotos.get(i);
            }

            return PhotoPageFragment.newInstance(userPhoto);
        }

        @Override
        public int getCount() {
            if( type == 0) {
                return _feedData.getCount();
            }else {

                return userPhotos.size();
            }
        }

        public void setUserPhotos(ArrayList<UserPhoto> userPhotos) {
            this.userPhotos = userPhotos;
        }

        public void set_feedData(PhotoFeed _feedData) {
            this._feedData = _feedData;
        }
    }

    /** One page: the photo and its description, kept in the arguments so a restored page has them. */
    public static class PhotoPageFragment extends Fragment {

        static PhotoPageFragment newInstance(UserPhoto userPhoto) {
            Bundle args = new Bundle();
            ParseFile photoFile = userPhoto.getPhotoFile();
            // A photo with no file stores a null URL, which is passed on to Glide unchanged.
            args.putString("url", photoFile != null ? photoFile.getUrl() : null);
            args.putString("description", userPhoto.getDescription());
            PhotoPageFragment page = new PhotoPageFragment();
            page.setArguments(args);
            return page;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_photo_page, container, false);
            ((TextView) view.findViewById(R.id.txtDesc)).setText(getArguments().getString("description"));
            // Glide is bound to this fragment, so the load follows the page's lifecycle.
            Glide.with(this).load(getArguments().getString("url")).into((ImageView) view.findViewById(R.id.imgProfile));
            return view;
        }
    }
}
