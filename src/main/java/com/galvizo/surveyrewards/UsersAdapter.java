/*
 * Shows a list of Parse users as rows, each with a profile picture, a handle and a follow button.
 * setData supplies the list, and onBindViewHolder fills each row. It also tags the row's three
 * tappable views with that row's user, so the single onClick method, shared by every row, can hand
 * the user to the registered OnUserItemClickListener. The follow button's look comes from the
 * current user's state at bind time, so changing who is followed takes effect only after the rows
 * are bound again.
 */
package com.galvizo.surveyrewards;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.paginate.recycler.LoadingListItemCreator;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.galvizo.surveyrewards.model.BatuwaUser;
import com.galvizo.surveyrewards.util.Util;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, LoadingListItemCreator
{
    public static final String TAG = FeedAdapter.class.getSimpleName();

    private static final int ANIMATED_ITEMS_COUNT = 2;

    private int lastAnimatedPosition = -1;


    private boolean animateItems = false;

    private static final DecelerateInterpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private static final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    private static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4);

    /**
     * The caller's list is stored by reference and not copied. It stays null until setData runs.
     */
    private ArrayList<ParseObject> _usersList;

    /**
     * Used to inflate rows and to load the follow-button drawables.
     */
    private Activity                    context;
    private OnUserItemClickListener     _onUserItemClickListener;

    public UsersAdapter(Activity context)
    {
        super();

        this.context    = context;
    }


    /**
     * The view type argument is ignored, so every row uses item_user. The row's user is attached
     * later in onBindViewHolder, which is why onClick reads the user from the view's tag and not
     * from an adapter position.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i)
    {

        // Inflated against the parent so its layout params apply, but not attached, because
        // RecyclerView adds the view itself.
        final View                  view        = LayoutInflater.from(context).inflate(R.layout.item_user, viewGroup, false);
        final CellFeedViewHolder    holder      = new CellFeedViewHolder(view);

        holder.ivDesignerProfile.setOnClickListener(this);
        holder.tvDesignerName.setOnClickListener(this);
        holder.btnFollow.setOnClickListener(this);

        return holder;
    }

    /**
     * Users are matched by username. On the current user's own row the button is hidden. For
     * example, if the current user already follows the row's user, the button reads Following and
     * uses btn_following.
     */
    private void setStateForFollow(Button btnFollow, ParseUser user)
    {
        if(BatuwaUser.getCurrentUser().getUsername().equals(user.getUsername()))
        {
            btnFollow.setVisibility(View.GONE);
        }
        else
        {
            // Visibility is reset here because a recycled row may have been hidden while it showed
            // the current user.
            btnFollow.setVisibility(View.VISIBLE);
            if (BatuwaUser.getCurrentUser().isFollowingUser(user))
            {
                btnFollow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.btn_following));
                btnFollow.setText("Following");
            }
            else
            {
                btnFollow.setText("Follow");
                btnFollow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.btn_not_following));
            }
        }
    }

    private void runEnterAnimation(View view, int position)
    {
        if (!animateItems || position >= ANIMATED_ITEMS_COUNT - 1)
        {
            return;
        }

        if (position > lastAnimatedPosition)
        {
            lastAnimatedPosition = position;
            view.setTranslationY(Util.getScreenHeight(context));
            view.animate()
                    .translationY(0) // translationY to equal default position
                    .setInterpolator(new DecelerateInterpolator(3.f))
                    .setDuration(700)
                    .start();
        }
    }

    private void linkify(TextView view)
    {
        Linkify.TransformFilter filter = new Linkify.TransformFilter()
        {
            @Override public final String transformUrl(final Matcher matcher, String url) {
                return matcher.group();
            }
        };

        Pattern mentions = Pattern.compile("@([A-Za-z0-9_-]+)");
        String mentionUrl = "http://www.twitter.com/";
        Linkify.addLinks(view, mentions, mentionUrl, null, filter);

        Pattern hashtags = Pattern.compile("#([A-Za-z0-9_-]+)");
        String hashUrl = "http://www.twitter.com/search/";
        Linkify.addLinks(view, hashtags, hashUrl, null, filter);

        Linkify.addLinks(view, Patterns.WEB_URL, null, null, filter);

    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i)
    {
        final CellFeedViewHolder        holder      = (CellFeedViewHolder) viewHolder;
        // The cast assumes every entry in the list is a ParseUser.
        ParseUser                      user        = (ParseUser)_usersList.get(i);


        // The image loads asynchronously; the view is marked with the file it waits for, so a
        // fetch for an earlier row that finishes after the rebind is dropped.
        loadProfileImage(holder.ivDesignerProfile, user.getParseFile("photo"));

        holder.tvDesignerName.setText(user.getString("userHandle"));

        setStateForFollow(holder.btnFollow, user);

        // The tags are set on every bind so that a recycled row never reports the user it showed
        // before. onClick casts them back to ParseUser.
        holder.ivDesignerProfile.setTag(user);
        holder.tvDesignerName.setTag(user);
        holder.btnFollow.setTag(user);
    }

    @Override
    public int getItemCount()
    {
        // Zero rows until setData supplies a list.
        if(_usersList == null)
            return 0;
        else
            return _usersList.size();
    }

    private void loadProfileImage(final ImageView imageView, final ParseFile profileImageFile)
    {
        // Images load in the background. The placeholder is set at once and stays when the
        // image is missing or its fetch fails.
        Log.d("SelfieDetailsActivity", "Load Images :: ");

        // The tag is written before the null check. Rebinding a row to a user with no photo
        // therefore sets the tag to null, and an older fetch still running for that row fails the
        // check in its callback.
        imageView.setTag(R.id.ivDesignerProfile, profileImageFile);
        if(profileImageFile != null)
        {
            imageView.setImageResource(R.drawable.user_profile_placeholder1);
            profileImageFile.getDataInBackground(new GetDataCallback()
            {
                @Override
                public void done(byte[] data, ParseException e)
                {
                    // Reference equality: the bitmap is applied only if this view still waits for
                    // this exact file object. A null data array leaves the placeholder in place.
                    if (data != null && imageView.getTag(R.id.ivDesignerProfile) == profileImageFile)
                    {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        imageView.setImageBitmap(bitmap);
                        imageView.requestLayout();
                    }
                }
            });

        }
        else
        {
            imageView.setImageResource(R.drawable.user_profile_placeholder1);
            imageView.requestLayout();
        }

    }

    /**
     * Records the animation flag and then rebinds every row.
     */
    public void updateItems(boolean animated)
    {
        animateItems = animated;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view)
    {

        // Dispatch is by view id, so these ids must match the ones CellFeedViewHolder looks up in
        // item_user.
        switch (view.getId())
        {
            case R.id.ivDesignerProfile:
            case R.id.tvDesignerName:
            {
                if(_onUserItemClickListener != null)
                    _onUserItemClickListener.onUserProfileClick(view, (ParseUser) view.getTag());
                break;
            }
            case R.id.btnFollow:
            {
                _onUserItemClickListener.onFollowBtnClick(view , (ParseUser) view.getTag());
                break;
            }

            default:
                break;
        }

    }

    public void setOnUserItemClickListener(OnUserItemClickListener listener)
    {
        this._onUserItemClickListener   =  listener;
    }

    /**
     * Does not notify; the caller must call notifyDataSetChanged afterwards, as UsersListFragment
     * does.
     */
    public void setData(ArrayList<ParseObject> itemList)
    {
        this._usersList = itemList;
    }


    /**
     * Both callbacks receive the tapped view and the user bound to its row.
     */
    public interface OnUserItemClickListener
    {
        public void onUserProfileClick(View view, ParseUser user);
        public void onFollowBtnClick(View view, ParseUser user);
    }

    /**
     * Looks up the three views once per row, so binding doesn't repeat findViewById.
     */
    public static class CellFeedViewHolder extends RecyclerView.ViewHolder
    {
        ImageView ivDesignerProfile;
        TextView tvDesignerName;

        Button btnFollow;


        public CellFeedViewHolder(View itemView)
        {
            super(itemView);
            ivDesignerProfile   = (ImageView) itemView.findViewById(R.id.ivDesignerProfile);
            tvDesignerName = (TextView) itemView.findViewById(R.id.tvDesignerName);

            btnFollow = (Button) itemView.findViewById(R.id.btnFollow);

        }
    }

}
