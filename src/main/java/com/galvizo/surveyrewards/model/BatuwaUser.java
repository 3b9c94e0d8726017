/*
 * Wraps a Parse user for profile, like quota, follow and photo operations, reading and writing
 * fields on the wrapped user or, when none is wrapped, on the signed-in user. getCurrentUser
 * returns one shared instance that always follows whoever is signed in, while newInstance wraps
 * another user for viewing. Follow state lives in two places: a "following" username array on the
 * signed-in user and "follow" records in BatuwaActivity. The follow methods update both, and the
 * list methods query the records. Most writes save with saveEventually or saveInBackground and
 * return before the save finishes.
 */
package com.galvizo.surveyrewards.model;

import android.graphics.Bitmap;
import android.util.Log;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.galvizo.surveyrewards.BatwaApplication;
import com.galvizo.surveyrewards.IOperationListener;
import com.galvizo.surveyrewards.R;
import com.galvizo.surveyrewards.feed.PhotoFeed;
import com.galvizo.surveyrewards.util.Util;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class BatuwaUser
{
	private String TAG = getClass().getSimpleName();
	
	/**
	 * Null for the shared current-user instance; getUserinContext then falls back to the signed-in
	 * user.
	 */
	private ParseUser _parseUser; 
	private static BatuwaUser _currentUser = null; 
	private PhotoFeed _photoFeed;
	private ParseFile _photoFile;
	public static final int FOLLOWING = 44;
	public static final int FOLLOWERS = 33;
	
	/**
	 * Likes added once by assignBonus.
	 */
	private static final int LIKE_BONUS = 30;
	private static final int RUPEE_BONUS = 2;
	
	@SuppressWarnings("unused")
	private boolean _isProductFeedUpdating;
	
	private BatuwaUser()
	{
		
	}
	
	public boolean hasProfile()
	{
		return !Util.isStringEmpty(getUserinContext().getString("userHandle"));
	}
	
	public boolean hasReceivedBonus()
	{
		return getUserinContext().getBoolean("install_bonus");
	}
	
	/**
	 * Uses a server-side increment of -1 rather than writing a value, then queues the save. With a
	 * quota of 1 this returns true and leaves 0, and the next call returns false without saving.
	 */
	public boolean decrementLike()
	{
		if (getLikeQuota() >0)
		{
			getUserinContext().increment("likeQuota",-1);
			getUserinContext().saveEventually();
			return true;
		}
		return false;
	}
	
	public boolean hasLikes()
	{
		return getLikeQuota() >0;
	}
	
	/**
	 * If no user is in context the listener is never called; otherwise hasErrors is true when the
	 * fetch failed, and the fetched object is passed either way.
	 */
	public void refreshUser(final IOperationListener operationListener)
	{
		if(getUserinContext() != null)
		{
			getUserinContext().fetchInBackground(new GetCallback<ParseObject>()
			{
				@Override
				public void done(ParseObject object, ParseException e)
				{
					operationListener.onOperationCompleted(e != null, object);
				}
			});
		}
	}
	
	/**
	 * Falls back to the user_handle_default string resource when the stored handle is empty.
	 */
	public String getUserHandle()
	{
		String userHandle =  getUserinContext().getString("userHandle");
		if (!Util.isStringEmpty(userHandle))
		{
			return userHandle;
		}
		return BatwaApplication.getApplication().getResources().getString(R.string.user_handle_default);
	}
	
	public String getUsername()
	{
		return getUserinContext().getString("username");
	}
	
	public static BatuwaUser getCurrentUser()
	{
		if (_currentUser == null)
		{
			_currentUser = new BatuwaUser();
		}
		return _currentUser;
	}
	
	public static BatuwaUser newInstance(ParseUser parseUser)
	{
		BatuwaUser user = new BatuwaUser();
		user._parseUser = parseUser;
		Log.d(user.TAG, "New Instance *********************  " + parseUser.getUsername());
		
		return user;
	}
	
	/**
	 * Reads the signed-in user even when this instance wraps another user; returns 0 when the
	 * field is absent.
	 */
	public int getMoneyInSecureWallet()
	{
		if (ParseUser.getCurrentUser().has("secureWallet"))
		{
			return (Integer)ParseUser.getCurrentUser().getNumber("secureWallet");	
		}
		else
		{
			return 0;
		}
	}
	
	/**
	 * Grants the bonus only once per user and only when the config reports a beta build; returns
	 * whether it was granted on this call.
	 */
	public boolean assignBonus()
	{
		boolean didReceive = false;
		Log.d(TAG, "Inside Assign Bonus ::  " + hasReceivedBonus());
		
		if (!hasReceivedBonus() && BatuwaConfig.getInstance(BatwaApplication.getApplication()).isBetaBuild() )
		{
			addLikeQuota(LIKE_BONUS);
			setHasReceivedBonus(true);
			
			didReceive = true;
		}
		
		return didReceive;
	}
	
	public void setHasReceivedBonus(boolean hasReceivedBonus)
	{
		getUserinContext().put("install_bonus", hasReceivedBonus);
		getUserinContext().saveInBackground();
	}
	
	/**
	 * Writes an absolute value computed locally rather than a server increment: a quota of 5 plus
	 * 30 stores 35.
	 */
	private void addLikeQuota(int likes)
	{
		int currentLikes = getLikeQuota();
		currentLikes += likes;
		
		getUserinContext().put("likeQuota",currentLikes);
		getUserinContext().saveInBackground();	
	}
	
	/**
	 * Returns 0 when nobody is signed in and no user is wrapped.
	 */
	public int getLikeQuota()
	{
		if(getUserinContext() == null)
		{
			return 0;
		}
		return getUserinContext().getInt("likeQuota");
	}
	
	public void setPhotoFile(ParseFile photoFile)
	{
		getUserinContext().put("photo", photoFile);
		getUserinContext().saveInBackground(new SaveCallback(){

			@Override
			public void done(ParseException e)
			{

			}
		});
	}
	
	public void setUserHandle(String userHandle)
	{
		getUserinContext().put("userHandle", userHandle);
	}
	
	public ParseFile getProfilePhoto()
	{
		return getUserinContext().getParseFile("photo");	
	}
	
	/**
	 * Compresses to JPEG at quality 70 and keeps the file in _photoFile. The file is uploaded only
	 * when saveInBackground is true, and after a successful upload setPhotoFile attaches it to the
	 * user under "photo".
	 */
	public void setProfilePhoto(Bitmap profilePhoto, boolean saveInBackground)
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		profilePhoto.compress(Bitmap.CompressFormat.JPEG, 70, stream);
		byte[] data = stream.toByteArray();
		
		_photoFile = new ParseFile("profilephoto.jpg", data);
		
		if (saveInBackground)
		{
			_photoFile.saveInBackground(new SaveCallback(){
				
				@Override
				public void done(ParseException e)
				{
					if (e == null)
					{
						setPhotoFile(_photoFile);	
					}
				}	
			});
		}
	}
	
	public ParseQuery<UserPhoto> getUserPhotos()
	{
		ParseRelation<UserPhoto> relation = getUserinContext().getRelation("photos");
		return relation.getQuery();
	}
	
	/**
	 * The signed-in user always gets the shared self feed; for anyone else a feed by username is
	 * created on the first call with batches of 5 and reused by this instance.
	 */
	public PhotoFeed getPhotoFeed()
	{
		if (isSelf())
		{
			return PhotoFeed.selfFeed();
		}
		if (_photoFeed == null)
		{
			_photoFeed = PhotoFeed.newUserFeed(getUsername());
			_photoFeed.setBatchSize(5);
		}
		return _photoFeed;
	}
	
	private void setNoOfFollowers(int noOfFollowers)
	{
		getUserinContext().put("followersCount",noOfFollowers);
	}
	
	private void incrementFollowers()
	{
		getUserinContext().increment("followersCount");
	}
	/**
	 * Skips the decrement at zero so the counter does not go negative through this path.
	 */
	private void decrementFollowers()
	{
		if (getNoFollowers() > 0)
		{
			getUserinContext().increment("followersCount", -1);	
		}
	}
	
	
	/**
	 * Adds the name to the signed-in user's following array only if it is absent, creating a
	 * one-element list when the field is missing; nothing is saved here.
	 */
	private void addFollowing(String username)
	{
		JSONArray userFollowing = ParseUser.getCurrentUser().getJSONArray("following");
		if (userFollowing == null)
		{
			ArrayList<String> userFollowingArray = new ArrayList<String>();
			userFollowingArray.add(username);
			
			ParseUser.getCurrentUser().put("following", userFollowingArray);
		}
		else
		{
			if (!Util.containsInArray(userFollowing, username))
			{
				userFollowing.put(username);
				ParseUser.getCurrentUser().put("following", userFollowing);
			}
			
		}
	}
	
	private void removeFollowing(String username)
	{
		JSONArray userFollowing = ParseUser.getCurrentUser().getJSONArray("following");
		
		if (userFollowing != null && Util.containsInArray(userFollowing, username))
		{
			JSONArray array = Util.removeFromArray(userFollowing, username);
			ParseUser.getCurrentUser().put("following", array);
		}
	}
	
	/**
	 * Bumps the target's followersCount on its wrapped object before recording the follow from the
	 * signed-in user.
	 */
	public void followUser(BatuwaUser batuwaUser)
	{
		batuwaUser.incrementFollowers();
		followUser(batuwaUser.getUserinContext());
	}
	
	/**
	 * Does nothing unless the context user's following array holds the target's username.
	 */
	public void unFollowUser(BatuwaUser batuwaUser)
	{
		if (isFollowingUser(batuwaUser.getUserinContext()))
		{
			batuwaUser.decrementFollowers();
			unFollowUser(batuwaUser.getUserinContext());	
		}
	}
	
	/**
	 * Creates and queues a follow activity, adds the username to the following array, then queues
	 * the signed-in user's save. Repeat calls create another activity but leave the array
	 * unchanged.
	 */
	public void followUser(ParseUser userToFollow)
	{
		BatuwaActivity activity = BatuwaActivity.createActivity(ParseUser.getCurrentUser(), userToFollow, BatuwaActivity.ACTIVITY_TYPE_FOLLOW, null);
		activity.saveEventually();
		
		addFollowing(userToFollow.getUsername());
		
		ParseUser.getCurrentUser().saveEventually();	
	}
	
	/**
	 * Removes the username locally first, then looks up the matching follow activity and deletes
	 * it if one came back. It queues the user save whether or not the lookup found anything.
	 */
	public void unFollowUser(ParseUser userToUnFollow)
	{
		if(isFollowingUser(userToUnFollow))
		{
			removeFollowing(userToUnFollow.getUsername());
			
			BatuwaActivity.getExistingActivity(userToUnFollow, BatuwaActivity.ACTIVITY_TYPE_FOLLOW, new IOperationListener(){
				
				@Override
				public void onOperationCompleted(boolean hasErrors, Object object)
				{
					if (object != null)
					{
						BatuwaActivity activity = (BatuwaActivity)object;
						activity.deleteEventually();
					}
					ParseUser.getCurrentUser().saveEventually();
				}
				@Override
				public void onBeginOperation(){}
			});
		}
	}
	
	/**
	 * Counts the entries of the context user's following array, or 0 when it is missing.
	 */
	public int getNoOfUserFollowing()
	{
		if (getFollowingUsernames() != null)
		{
			return getFollowingUsernames().length();	
		}
		return 0;
	}
	
	public int getNoFollowers()
	{
		return getUserinContext().getInt("followersCount");
	}
	
	private JSONArray getFollowingUsernames()
	{
		return getUserinContext().getJSONArray("following");
	}
	
	/**
	 * Turns each follow activity sent by this user into its toUser object; on error the listener
	 * gets null instead of a list.
	 */
	public void getUsersFollowing(final IOperationListener operationListener)
	{
		BatuwaActivity.getActivityForUsersFollowing(BatuwaUser.this,BatuwaActivity.ACTIVITY_TYPE_FOLLOW, new IOperationListener(){
			
			@Override
			public void onOperationCompleted(boolean hasErrors, Object object)
			{
				@SuppressWarnings("unchecked")
				List<BatuwaActivity> activities = (List<BatuwaActivity>)object;
				if (hasErrors)
				{
					operationListener.onOperationCompleted(true, null);
					return;
				}
				
				Log.d(TAG, "Activities ::  " + activities.size());
				
				List<ParseObject> followingUsers = new ArrayList<ParseObject>();
				for (int i = 0; i < activities.size(); i++)
				{
					ParseObject parseObject = activities.get(i).getParseObject("toUser");
					followingUsers.add(parseObject);
				}
				operationListener.onOperationCompleted(false, followingUsers);
			}
			
			@Override
			public void onBeginOperation()
			{
				
			}
		});
	}
	
	/**
	 * Collects each follow activity's fromUser. When this is the signed-in user, the stored
	 * followersCount is reset to the number of activities found; for example, 4 stored and 6 found
	 * writes 6 and queues a save.
	 */
	public void getFollowers(final IOperationListener operationListener)
	{
		BatuwaActivity.getActivityForFollowers(BatuwaUser.this,BatuwaActivity.ACTIVITY_TYPE_FOLLOW, new IOperationListener(){
			
			@Override
			public void onOperationCompleted(boolean hasErrors, Object object)
			{
				@SuppressWarnings("unchecked")
				List<BatuwaActivity> activities = (List<BatuwaActivity>)object;
				if (hasErrors)
				{
					operationListener.onOperationCompleted(true, null);
					return;
				}
				
				Log.d(TAG,"Activities ::  " + activities.size());
				
				List<ParseObject> followers = new ArrayList<ParseObject>();
				for (int i = 0; i < activities.size(); i++)
				{
					ParseObject parseObject = activities.get(i).getParseObject("fromUser");
					followers.add(parseObject);
				}
				try
				{
					if (isSelf())
					{
						if (getNoFollowers() != activities.size())
						{
							setNoOfFollowers(activities.size());
							ParseUser.getCurrentUser().saveEventually();	
						}
					}
				}
				catch (Exception e)
				{
					// syncing the stored follower count is best effort
				}
				operationListener.onOperationCompleted(false, followers);
			}
			
			@Override
			public void onBeginOperation()
			{	
			}
		});
	}
	
	/**
	 * Checks the context user's array, so for the shared instance it asks whether the signed-in
	 * user follows user.
	 */
	public boolean isFollowingUser(ParseUser user)
	{
		return Util.containsInArray(getFollowingUsernames(), user.getUsername());
	}
	
	private boolean isSelf()
	{
		if (getUsername().equals(ParseUser.getCurrentUser().getUsername()))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Commits the photo through the upload listener, then saves the record. Only after that save
	 * succeeds is it added to the signed-in user's "photos" relation, which getUserPhotos queries.
	 */
	public void addUserPhoto(final UserPhoto userPhoto, PhotoFeed.PhotoUploadListener photoUploadListener)
	{
		Log.d("PhotoFeed","Add User Photo ::: " + userPhoto);
		
		userPhoto.commitPhoto(photoUploadListener);
		userPhoto.saveInBackground(new SaveCallback(){
			
			@Override
			public void done(ParseException e)
			{
				if (e == null)
				{
					ParseUser user = ParseUser.getCurrentUser();
					ParseRelation<UserPhoto> relation = user.getRelation("photos");
					relation.add(userPhoto);
					ParseUser.getCurrentUser().saveInBackground();
					
					Log.v("PhotoFeed","User Photo Added " + e);
				}
			}
		});
	}
	
	public ParseUser getUserinContext()
	{
		if (_parseUser == null)
		{
			return ParseUser.getCurrentUser();	
		}
		else
		{
			return _parseUser;
		}
	}
}
