/*
 * Wraps the app's Parse backend calls behind a lazily created shared instance. Each method starts
 * a background query or cloud-function call and reports through
 * IOperationListener.onOperationCompleted(isError, payload). On success the flag is false and the
 * payload is the fetched object or result. On failure it is true and the payload is the error
 * message string, so callers must check the flag before casting the payload.
 */
package com.galvizo.surveyrewards.delegates;

import android.util.Log;

import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.galvizo.surveyrewards.IOperationListener;
import com.galvizo.surveyrewards.model.Offer;
import com.galvizo.surveyrewards.model.UserPhoto;
import com.galvizo.surveyrewards.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServiceDelegate {

	private static ServiceDelegate _INSTANCE;

	private String TAG = this.getClass().getSimpleName();

	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static ServiceDelegate getInstance() {
		if (_INSTANCE == null) {
			_INSTANCE = new ServiceDelegate();
		}
		return _INSTANCE;
	}

	/**
	 * Loads the photo by object ID, then runs a second query on its "usersLiked" relation; the
	 * listener is called only once both have finished.
	 */
	public void fetchUserPhoto(final String parseObjectID, final IOperationListener p_OperationListner) {

		ParseQuery<UserPhoto> t_parseQuery = ParseQuery.getQuery(UserPhoto.class);
		t_parseQuery.getInBackground(parseObjectID, new GetCallback<UserPhoto>() {

			@Override
			public void done(final UserPhoto t_ReceivedUserPhoto, ParseException parseException) {
				// An error from either query is reported with its message.
				if (parseException == null) {
					ParseRelation<ParseObject> userRelation = t_ReceivedUserPhoto.getRelation("usersLiked");
					userRelation.getQuery().findInBackground(new FindCallback<ParseObject>() {

						@Override
						public void done(List<ParseObject> t_userLiked, ParseException parseException) {

							if (parseException == null) {
								// Attaching the likers here means callers get a photo whose liked
								// users are already loaded, with no further query needed.
								t_ReceivedUserPhoto.setUserLiked(t_userLiked);
								p_OperationListner.onOperationCompleted(false, t_ReceivedUserPhoto);
							} else {
								// An error in the second query still fails the whole fetch, even
								// though the photo itself loaded.
								p_OperationListner.onOperationCompleted(true, parseException.getMessage());
							}
						}
					});
				} else {
					p_OperationListner.onOperationCompleted(true, parseException.getMessage());
				}
			}
		});

	}

	/**
	 * Like fetchUserPhoto, an error is reported with its message.
	 */
	public void fetchOffer(String parseObjectID, final IOperationListener p_OperationListner) {
		ParseQuery<Offer> t_parseQuery = ParseQuery.getQuery(Offer.class);
		t_parseQuery.getInBackground(parseObjectID, new GetCallback<Offer>() {

			@Override
			public void done(Offer t_Offer, ParseException parseException) {
				if (parseException == null) {
					p_OperationListner.onOperationCompleted(false, t_Offer);
				} else {
					p_OperationListner.onOperationCompleted(true, parseException.getMessage());
				}
			}
		});
	}

	/**
	 * Calls the "getUserPhotosFeed" cloud function for one page of photos, and sends the optional
	 * parameters only when they are set. For example, getUserPhotos(false, 20, 10, null, "sunset",
	 * l) sends currentCount 20, hashTag "sunset" and requestCount 10, while an initial load leaves
	 * out currentCount.
	 */
	@SuppressWarnings("unchecked")
	public synchronized void getUserPhotos(boolean p_isInitialLoad, int p_currentCount, int p_requestCount, String p_targetUser,String p_hashTag, final IOperationListener p_OperationListener) {

		HashMap<String, Object> t_params = new HashMap<String, Object>();
		if (!p_isInitialLoad) {
			t_params.put("currentCount", p_currentCount);
		}
		if (!Util.isStringEmpty(p_targetUser)) {
			t_params.put("targetUser", p_targetUser);
		}
		if (!Util.isStringEmpty(p_hashTag)) {
			t_params.put("hashTag", p_hashTag);
		}

		// requestCount is sent on every call, whatever the other arguments are.
		t_params.put("requestCount", p_requestCount);
		ParseCloud.callFunctionInBackground("getUserPhotosFeed", t_params, new FunctionCallback<ArrayList<HashMap<String, Object>>>() {

			@Override
			public void done(ArrayList<HashMap<String, Object>> result, ParseException e) {
				if (e == null) {
					// The empty check keeps result.get(0) from failing when the page holds no
					// photos.
					Log.d(TAG, "t_Offer :: " + (result.isEmpty() ? null : result.get(0).get("userLiked")));
					p_OperationListener.onOperationCompleted(false, result);
				} else {
					// "NO_MORE_PHOTOS" goes on as a fixed string, so callers can compare the
					// payload with it to detect the end of the feed.
					if (e.getMessage().equals("NO_MORE_PHOTOS")) {
						p_OperationListener.onOperationCompleted(true, "NO_MORE_PHOTOS");
					} else {
						p_OperationListener.onOperationCompleted(true, e.getMessage());
					}

					Log.v(TAG, "Error in Cloud Function ::  " + e);
				}
			}
		});

	}

	/**
	 * Asks the "reportPhoto" cloud function to act on the photo's object ID; on success the
	 * listener receives the function's string result.
	 */
	public void reportPhoto(UserPhoto photo, final IOperationListener p_OperationListener) {
		HashMap<String, String> t_params = new HashMap<String, String>();
		t_params.put("photoId", photo.getObjectId());
		ParseCloud.callFunctionInBackground("reportPhoto", t_params, new FunctionCallback<String>() {

			@Override
			public void done(String result, ParseException e) {
				if (e == null) {
					p_OperationListener.onOperationCompleted(false, result);
				} else {
					p_OperationListener.onOperationCompleted(true, e.getMessage());

					Log.v(TAG, "Error in Cloud Function ::  " + e);
				}
			}
		});
	}
}
