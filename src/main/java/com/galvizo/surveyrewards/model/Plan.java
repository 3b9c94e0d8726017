/*
 * Wraps a "MobileRechargePlans" record and exposes its recharge fields as stored strings. Plans
 * are ordered by their numeric recharge amount, so a list of plans can be sorted directly.
 */
package com.galvizo.surveyrewards.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("MobileRechargePlans")
public class Plan extends ParseObject implements Comparable<Plan> {
	
	public static String TYPE_WALL = "offer_wall", TYPE_APP_DOWNLOAD = "app_download", TYPE_SHARE_APP = "share_app";
	
	public Plan() {
		super();
	}
	
	public String getRecharge_amount() {

		return this.getString("recharge_amount");

	}

	public String getRecharge_description() {
		
		return this.getString("recharge_description");
		
	}
	
	public String getRecharge_operator() {
		
		return this.getString("recharge_operator");
		
	}

	public String getRecharge_talktime() {

		return this.getString("recharge_talktime");

	}
	
	public String getRecharge_validity() {

		return this.getString("recharge_validity");

	}

	public String getRecharge_type() {

		return this.getString("recharge_type");

	}

	@Override
	public int compareTo(Plan another) {
		int compareAmount = 0;
		int amountThis = 0;
		try{
			amountThis = Integer.parseInt(this.getRecharge_amount());
		}catch (Exception e) {}
		try{
			compareAmount = Integer.parseInt(another.getRecharge_amount());
		}catch (Exception e) {}
		
		if(amountThis > compareAmount)
			return 1;
		
		if(amountThis < compareAmount)
			return -1;
		
		return 0;
		
	}
	

}
