/*
 * Maps the Parse class "Deposit" with whole-number value, term and interest fields read back
 * through getNumber.
 */
package com.galvizo.surveyrewards.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Deposit")
public class Deposit extends ParseObject
{

	public Deposit()
	{
	}

	/**
	 * intValue truncates any fractional stored number, so 2.9 reads as 2.
	 */
	public int getValue()
	{
		return getNumber("value").intValue();
	}
	
	public void setValue(int value)
	{
		put("value", value);
	}
	
	public int getTerm()
	{
		return getNumber("term").intValue();
	}
	
	public void setTerm(int term)
	{
		put("term", term);
	}
	
	public int getInterest()
	{
		return getNumber("interest").intValue();
	}
	
	public void setInterest(int interest)
	{
		put("interest", interest);
	}
}
