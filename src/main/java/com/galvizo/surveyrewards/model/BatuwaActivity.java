/*
 * Maps the Parse class "Activity", which records one user acting on another user or on a
 * UserPhoto, such as a follow. Two factories build unsaved records through private setters that
 * write fixed keys, and the caller saves them. Three static lookups build a username subquery and
 * filter activities by type and by the fromUser or toUser side. They hand the result to an
 * IOperationListener as (hasErrors, result) from the Parse background callback.
 */
package com.galvizo.surveyrewards.model;

import android.util.Log;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.galvizo.surveyrewards.IOperationListener;

import java.util.List;

@ParseClassName("Activity")
public class BatuwaActivity extends ParseObject
{

	public static final String ACTIVITY_TYPE_FOLLOW = "follow";
	public static final String ACTIVITY_TYPE_UNFOLLOW = "unfollow";
	private static final String TARGET_TYPE_PHOTO = "UserPhoto";
	private static final String TARGET_TYPE_USER = "User";
	private String TAG = this.getClass().getSimpleName();

	/**
	 * Parse needs a public no-argument constructor to instantiate registered subclasses when it
	 * loads query results.
	 */
	public BatuwaActivity()
	{
	}
	
	/**
	 * Builds an unsaved activity aimed at a photo: the photo goes under the "product" key and
	 * targetType is "UserPhoto", and the sender's username is copied into fromUsername.
	 */
	public static BatuwaActivity createActivityWithPhoto(UserPhoto photo, ParseUser fromUser,ParseUser toUser, String type, String meta)
	{
		BatuwaActivity newActivity = new BatuwaActivity();
		newActivity.setPhoto(photo);
		newActivity.setFromUser(fromUser);
		newActivity.setFromUsername(fromUser.getUsername());
		newActivity.setTargetType(TARGET_TYPE_PHOTO);
		newActivity.setToUser(toUser);
		newActivity.setType(type);
		return newActivity;
	}
	
	/**
	 * Same as the photo factory but with no product and targetType "User"; BatuwaUser uses it for
	 * follow records, where toUser is the followed user.
	 */
	public static BatuwaActivity createActivity(ParseUser fromUser,ParseUser toUser, String type, String meta)
	{
		BatuwaActivity newActivity = new BatuwaActivity();
		newActivity.setFromUser(fromUser);
		newActivity.setFromUsername(fromUser.getUsername());
		newActivity.setToUser(toUser);
		newActivity.setType(type);
		newActivity.setTargetType(TARGET_TYPE_USER);
		return newActivity;
	}
	
	private void setPhoto(UserPhoto userPhoto)
	{
		put("product",userPhoto);
	}
	
	private void setFromUser(ParseUser fromUser)
	{
		put("fromUser",fromUser);
	}
	
	private void setFromUsername(String username)
	{
		put("fromUsername",username);
	}
	
	private void setToUser(ParseUser toUser)
	{
		put("toUser",toUser);
	}
	
	@SuppressWarnings("unused")
	private void setContent(String content)
	{
		put("content",content);
	}
	
	@SuppressWarnings("unused")
	private void setMeta(String meta)
	{
		put("meta",meta);
	}
	
	private void setType(String type)
	{
		put("type",type);
	}
	
	private void setTargetType(String targetType)
	{
		put("targetType",targetType);
	}
	
	
	/**
	 * Finds activities of the given type sent by the user whose username matches batuwaUser's; for
	 * type follow these point at the users that person follows. include("toUser") returns each
	 * toUser fully fetched, which getUsersFollowing relies on when it reads toUser.
	 */
	public static void getActivityForUsersFollowing(BatuwaUser batuwaUser, String activityType, final IOperationListener operationListener)
	{
		Log.d("BatuwaActivity", "Activity Type ::  " + activityType);
		ParseQuery<ParseUser> userQuery = ParseUser.getQuery();
		userQuery.whereEqualTo("username", batuwaUser.getUsername());
		
		ParseQuery<BatuwaActivity> activityQuery = ParseQuery.getQuery(BatuwaActivity.class);
		activityQuery.whereMatchesQuery("fromUser", userQuery);
		activityQuery.whereEqualTo("type", activityType);
		activityQuery.include("toUser");
		activityQuery.findInBackground(new FindCallback()
		{	
			@Override
			public void done(List objects, ParseException e)
			{
				
			}

			// Results arrive through this overload; hasErrors is true exactly when throwable is
			// non-null, and objects is cast to a list of activities unchecked.
			@Override
			public void done(Object objects, Throwable throwable)
			{	
				@SuppressWarnings("unchecked")
				List<BatuwaActivity> batuwaActivities = (List<BatuwaActivity>)objects;
				operationListener.onOperationCompleted(throwable != null,batuwaActivities);
			}

		});
	}
	
	/**
	 * Mirror of getActivityForUsersFollowing: it matches on toUser, so for type follow it yields
	 * the users following batuwaUser, with fromUser included.
	 */
	public static void getActivityForFollowers(BatuwaUser batuwaUser, String activityType, final IOperationListener operationListener)
	{
		Log.d("BatuwaActivity", "Activity Type ::  " + activityType);
		ParseQuery<ParseUser> userQuery = ParseUser.getQuery();
		userQuery.whereEqualTo("username", batuwaUser.getUsername());
		
		ParseQuery<BatuwaActivity> activityQuery = ParseQuery.getQuery(BatuwaActivity.class);
		activityQuery.whereMatchesQuery("toUser", userQuery);
		activityQuery.whereEqualTo("type", activityType);
		activityQuery.include("fromUser");
		activityQuery.findInBackground(new FindCallback()
		{	
			@Override
			public void done(List objects, ParseException e)
			{
				
			}

			@Override
			public void done(Object objects, Throwable throwable)
			{	
				@SuppressWarnings("unchecked")
				List<BatuwaActivity> batuwaActivitys = (List<BatuwaActivity>)objects;
				operationListener.onOperationCompleted(throwable != null,batuwaActivitys);
			}

		});
	}
	
	/**
	 * Looks up the first activity of the given type from the signed-in user to toUser, matching
	 * both sides by username; unFollowUser uses it to find the follow record to delete.
	 */
	public static void getExistingActivity(ParseUser toUser, String activityType, final IOperationListener operationListener)
	{
		Log.d("BatuwaActivity", "Activity Type ::  " + activityType);
		ParseQuery<ParseUser> currentUserQuery = ParseUser.getQuery();
		currentUserQuery.whereEqualTo("username", ParseUser.getCurrentUser().getUsername());
		ParseQuery<ParseUser> userQuery = ParseUser.getQuery();
		userQuery.whereEqualTo("username", toUser.getUsername());
		
		ParseQuery<BatuwaActivity> activityQuery = ParseQuery.getQuery(BatuwaActivity.class);
		activityQuery.whereMatchesQuery("fromUser", currentUserQuery);
		activityQuery.whereMatchesQuery("toUser", userQuery);
		activityQuery.whereEqualTo("type", activityType);
		activityQuery.getFirstInBackground(new GetCallback()
		{
			@Override
			public void done(ParseObject batuwaActivity, ParseException e)
			{
				Log.d(this.getClass().getSimpleName(),"Get Existing Activity Exception  ::  " + e);
				// The object is passed on either way; hasErrors only tells whether Parse reported
				// an exception, so callers check the object for null.
				if (e == null)
				{
					operationListener.onOperationCompleted(false, batuwaActivity);	
				}
				else
				{
					operationListener.onOperationCompleted(true, batuwaActivity);
				}
			}

			// The generic overload applies the same rule, using throwable in place of the
			// ParseException.
			@Override
			public void done(Object object, Throwable throwable)
			{

				Log.d(this.getClass().getSimpleName(),"Get Existing Activity Throwable ::  " + throwable);
				if (throwable == null)
				{
					operationListener.onOperationCompleted(false, object);	
				}
				else
				{
					operationListener.onOperationCompleted(true, object);
				}	
			}
		});
	}
}
