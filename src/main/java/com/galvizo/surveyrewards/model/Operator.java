/*
 * Wraps a "MobileNumberInfo" record and exposes its operator, circle id, circle name and
 * number-start string by key. toString joins all four for logging.
 */
package com.galvizo.surveyrewards.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("MobileNumberInfo")
public class Operator extends ParseObject {
	
	public Operator() {
		
		super();
		
	}
	
	public String getOperator() {

		return this.getString("operator");

	}
	
	public String getCircleId() {

		return this.getString("circleId");

	}
	
	public String getCircle() {

		return this.getString("circle");

	}
	
	/**
	 * Returns the stored string as it is, or null when the key is absent.
	 */
	public String getMobile_number_start() {

		return this.getString("mobile_number_start");

	}
	
	@Override
	public String toString() {
		return "operator : "+this.getOperator()+", circleId : "+this.getCircleId() +", circle : "+this.getCircle()+", mobile_number_start : "+this.getMobile_number_start() ;
	}
	
}
