/*
 * Supplies offer rows to a list view: the caller hands over a list of offers through setData, and
 * getView fills one row per position with the offer's thumbnail, title, two text lines and payout
 * text. Until setData is called the list is unset, so getCount returns zero and getItem returns
 * null. setData does not notify the list, so the caller has to trigger a refresh for new data to
 * appear.
 */
package com.galvizo.surveyrewards.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.galvizo.surveyrewards.BatwaApplication;
import com.galvizo.surveyrewards.R;
import com.galvizo.surveyrewards.model.Offer;

import java.util.ArrayList;
import java.util.List;

public class CustomListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Taken from the application when the adapter is built; getView fetches it again if it is ever
     * null.
     */
    ImageLoader imageLoader = BatwaApplication.getApplication().getImageLoader();
    private List<Offer> movieItems;
    
    public CustomListAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
    	if(movieItems!=null)
    		return movieItems.size();
    	else
    		return 0;
    }
    
    /**
     * Keeps the caller's list by reference, so later changes to that list show up on the next
     * getView.
     */
    public void setData(ArrayList<Offer> movieItems){
    	this.movieItems = movieItems;
    }

    @Override
    public Object getItem(int location) {
    	if(movieItems!=null)
    		return movieItems.get(location);
    	else
    		return null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids follow positions rather than offers and shift
        // when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is looked up from the activity on the first row and reused afterwards.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused as is, and only a missing one is inflated, with no parent.
        // Every field below is overwritten on each call, so no stale data stays on a reused row.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_row_, null);

        if (imageLoader == null)
            imageLoader = BatwaApplication.getApplication().getImageLoader();
        NetworkImageView thumbNail = (NetworkImageView) convertView
                .findViewById(R.id.thumbnail);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView rating = (TextView) convertView.findViewById(R.id.rating);
        TextView genre = (TextView) convertView.findViewById(R.id.genre);
        TextView t_Payout = (TextView) convertView.findViewById(R.id.payout);
        
        // The typeface is created from the asset on every call and then applied to the payout
        // text.
        Typeface tf = Typeface.createFromAsset(activity.getAssets(),
                "Rupee_Foradian.ttf");
        t_Payout.setTypeface(tf);

        // getting offer data for the row
        Offer m = movieItems.get(position);

        // thumbnail image
        thumbNail.setImageUrl(m.getThumbnailUrl(), imageLoader);

        // title
        title.setText(m.getTitle());

        // rating
        rating.setText(m.getLine2());

        // genre
        genre.setText(m.getLine3());
        
        // textPayout
        t_Payout.setText(m.getPayoutText(activity));

        return convertView;
    }

}
