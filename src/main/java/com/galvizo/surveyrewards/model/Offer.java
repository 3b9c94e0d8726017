/*
 * Wraps a record of the "Offers" class and reads each field by its key. Most getters return the
 * stored string, or null when the key is absent. The payout getters convert numeric fields.
 * getPayoutText prefers a display string supplied with the record and otherwise builds one from
 * the payout and the like payout.
 */
package com.galvizo.surveyrewards.model;

import android.content.Context;
import android.util.Log;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.galvizo.surveyrewards.R;
import com.galvizo.surveyrewards.util.Util;

@ParseClassName("Offers")
public class Offer extends ParseObject{
	
	public static String TYPE_WALL = "offer_wall", TYPE_APP_DOWNLOAD = "app_download", TYPE_SHARE_APP = "share_app", TYPE_PHOTO_OFFER = "photo_mission";
	
	public Offer() {
		super();
	}
	
	public String getOfferID() {

		return this.getString("offerId");

	}

	public String getDescription() {
		
		return this.getString("description");
		
	}
	
	public String getTitle() {
		
		// The title is stored under the "line1" key.
		return this.getString("line1");
		
	}

	public String getThumbnailUrl() {

		return this.getString("thumbnail");

	}
	
	public String getOfferURL() {

		return this.getString("offer_link");

	}

	public String getLine2() {

		return this.getString("line2");

	}

	public String getLine3() {

		return this.getString("line3");

	}

	public String getOfferType() {

		return this.getString("type");

	}
	
	public String getMetaDataForOffer() {

		return this.getString("meta");

	}
	
	public String getSpecialInstructions() {

		return this.getString("special_instructions");

	}
	
	public String getPayout() {

		// Testing with get first means a missing payout returns null instead of calling toString
		// on a null number.
		if(this.get("payout")!=null)
			return this.getNumber("payout").toString();
		
		return null;

	}
	
	public int getLikePayout() {
		
		// A missing like_payout counts as 0, so intValue is never called on null.
		if(this.getNumber("like_payout") == null)
			return 0;
		
		return this.getNumber("like_payout").intValue();

	}

	
	public boolean hasLikePayout() {
		
		Log.d("Offer","Like Payout ::  "+this.getNumber("like_payout"));
		if(this.getNumber("like_payout") == null)
			return false;
		
		// Returns true only for a non-zero integer part, so a stored 0.5 truncates to 0 and gives
		// false.
		return !(this.getNumber("like_payout").intValue() == 0);

	}
	
	/**
	 * A non-empty payout_display is returned unchanged. Otherwise, with payout 50 and like payout
	 * 3 the result is "Get", the R.string.rs text, "50 + 3 {faw_heart_o}". With no payout and a
	 * like payout of 3 it is "3 {faw_heart_o}". With neither it is null.
	 */
	public String getPayoutText(Context c){
		
		String payoutText = this.getString("payout_display");
		
		Log.d("Offer","Get Payout Text ::  "+payoutText);

		if(!Util.isStringEmpty(payoutText))
			return payoutText;
		
		payoutText = this.getPayout() != null ? ("Get "+ c.getResources().getString(R.string.rs)+" "+this.getPayout()):null ;
		
		int likePayout = getLikePayout();
		if(likePayout > 0){

			if(!Util.isStringEmpty(payoutText))
				payoutText+=" + "+new Integer(likePayout).toString()+" {faw_heart_o}";
			else
				payoutText = new Integer(likePayout).toString()+" {faw_heart_o}";

		}
		
		return payoutText;
		
	}
	
	public String getCategory() {

		return this.getString("category");

	}

	@Override
	public String toString() {
		return "Title : "+this.getTitle()+", type : "+this.getOfferType();
	}
	
}
