/*
 * Keeps the user's Facebook profile fields and an image URL in one private SharedPreferences file,
 * reached through a single shared instance. getInstance must run before any other method because
 * it opens the file, and only the first caller's context is used. Each save writes with commit,
 * which blocks until stored, and a missing key reads back as null.
 */
package com.galvizo.surveyrewards;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvizo.surveyrewards.model.FacebookUserModel;

public class Preferences 
{
	static SharedPreferences prefs;
	Context context;
	static Preferences instance;
	static final String PREF_NAME ="Batwa_Prefs";

	/**
	 * Later calls return the existing instance and ignore the context they pass.
	 */
	public static Preferences getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new Preferences();

			prefs = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
		}
		return instance;
	}
	
	public void saveFacebookModel(FacebookUserModel model)
	{
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putString("username", model.getName());
		editor.putString("email",model.getEmail());
		editor.putString("photoPath",model.getPhotoPath());
		editor.putString("photoUrl",model.getPhotoUrl());
		
		editor.commit();
	}
	
	public FacebookUserModel getFacebookUserModel()
	{
		FacebookUserModel model = new FacebookUserModel();
		model.setName(prefs.getString("username",null));
		model.setEmail(prefs.getString("email",null));
		model.setPhotoPath(prefs.getString("photoPath",null));
		model.setPhotoUrl(prefs.getString("photoUrl",null));

		return model;
	}

	public void setImageUrl(String imageUrl){
		SharedPreferences.Editor editor = prefs.edit();

		editor.putString("imageUrl", imageUrl);

		editor.commit();
	}

	public String getImageUrl(){

		return prefs.getString("imageUrl", null);
	}

}
