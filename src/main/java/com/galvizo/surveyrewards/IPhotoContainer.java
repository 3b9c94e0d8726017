/*
 * Keeps a list of photo rows and handles likes on them. Each row is a map holding a UserPhoto
 * under "userPhoto" and a Boolean under "userLiked". setData replaces or extends the list, and the
 * position-based getters read single rows from it. switchLikeStatus records a like locally, spends
 * one of the current user's likes, and saves the photo in the background. After that save it calls
 * the likeUserPhoto cloud function.
 */
package com.galvizo.surveyrewards;

import android.util.Log;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.galvizo.surveyrewards.model.BatuwaUser;
import com.galvizo.surveyrewards.model.UserPhoto;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class IPhotoContainer {

	private ArrayList<HashMap<String, Object>> t_ParseData;
	/**
	 * Holds the simple name of the concrete subclass, because getClass() returns the runtime type.
	 */
	private String TAG = this.getClass().getSimpleName();

	public void setData(ArrayList<HashMap<String, Object>> p_Data,
			boolean p_Replace) {

		Log.v("PhotoFeed", "Setting Data :: " + getData());

		if (p_Replace) {
			t_ParseData = p_Data;
		} else {
			// When appending and no list is held yet, the given list itself becomes the store, so
			// later appends also change the caller's list.
			if (t_ParseData != null) {
				t_ParseData.addAll(p_Data);
			} else
				t_ParseData = p_Data;
		}
	}

	public int getCount() {
		if (getData() != null)
			return getData().size();
		else
			return 0;
	}

	public ArrayList<HashMap<String, Object>> getData() {
		return t_ParseData;
	}

	public void switchLikeStatus(final UserPhoto t_UserPhoto) {

		final BatuwaUser t_User = BatuwaUser.getCurrentUser();

		// Nothing happens unless the current user has likes left; the branch below only adds a
		// like, so a photo the user already liked is left unchanged.
		if (t_User.hasLikes()) {
			final boolean t_newLikeStatus = !t_UserPhoto
					.hasUserLikedPhoto(ParseUser.getCurrentUser());

			// Local updation
			if (t_newLikeStatus) {
				t_UserPhoto.userLikedPhoto(ParseUser.getCurrentUser());
				t_UserPhoto.incrementLikes();
				BatuwaUser.getCurrentUser().decrementLike();

				// The cloud call waits for this save and runs after it completes, whatever the
				// save's outcome.
				t_UserPhoto.saveInBackground(new SaveCallback() {

					@Override
					public void done(ParseException e) {
						postLikeActivity(t_newLikeStatus, t_UserPhoto);
					}
				});
			}
		}
	}

	public void switchLikeStatus(int position) {

		final BatuwaUser t_User = BatuwaUser.getCurrentUser();

		if (t_User.hasLikes()) {
			final boolean t_newLikeStatus = !hasUserLikedPhoto(position);

			// Local updation
			if (t_newLikeStatus) {

				final UserPhoto t_UserPhoto = getUserPhoto(position);
				HashMap<String, Object> t_Value = getData().get(position);
				// Unlike the UserPhoto overload, this one records the liked flag in the row map
				// rather than on the photo.
				t_Value.put("userLiked", t_newLikeStatus);

				t_UserPhoto.incrementLikes();

				BatuwaUser.getCurrentUser().decrementLike();

				t_UserPhoto.saveInBackground(new SaveCallback() {

					@Override
					public void done(ParseException e) {
						postLikeActivity(t_newLikeStatus, t_UserPhoto);
					}
				});
			}
		}
	}

	private void postLikeActivity(boolean p_newLikeStatus, UserPhoto t_UserPhoto) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("updateLikeStatus", p_newLikeStatus);
		params.put("UserPhotoId", t_UserPhoto.getObjectId());

		// Sends updateLikeStatus and the photo's objectId; the reply and any error are only
		// logged.
		ParseCloud.callFunctionInBackground("likeUserPhoto", params,
				new FunctionCallback<Object>() {
					@Override
					public void done(Object results, ParseException e) {

						Log.v("ProductFeed", "Result : " + results
								+ "  --- Exception :: " + e);
					}
				});
	}

	public UserPhoto getUserPhoto(int position) {
		Log.d(TAG, "Get User photo :: " + position);
		HashMap<String, Object> t_Value = getData().get(position);
		return (UserPhoto) t_Value.get("userPhoto");
	}

	/**
	 * Each row must hold a Boolean under userLiked; a missing entry fails when it is unboxed to
	 * boolean.
	 */
	public boolean hasUserLikedPhoto(int position) {
		HashMap<String, Object> t_Value = getData().get(position);
		return (Boolean) t_Value.get("userLiked");

	}

	public int getLikeCount(int position) {
		UserPhoto t_UserPhoto = getUserPhoto(position);
		return t_UserPhoto.getLikeCount();
	}
}
