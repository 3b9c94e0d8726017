/*
 * Hands out activity feeds: one wall feed, shared and created on first request, and a new feed on
 * each per-user request, which stores the given user as its target.
 */
package com.galvizo.surveyrewards.feed;

import com.galvizo.surveyrewards.IOperationListener;

public class ActivityFeed {
	
	private static ActivityFeed _activityWallFeed;
	
	private String _targetUser;
	
	private ActivityFeed(){
		
	}
	
	public static ActivityFeed getActivityWallFeed(){
		if(_activityWallFeed == null){
			_activityWallFeed = new ActivityFeed();
		}
		
		return _activityWallFeed;
	}
	
	/**
	 * Each call builds a separate instance, so feeds for the same user are never cached or shared.
	 */
	public static ActivityFeed getUserActivityFeed(String p_TargetUser){
		ActivityFeed l_UserFeed = new ActivityFeed();
		l_UserFeed._targetUser = p_TargetUser;
		return l_UserFeed;
	}
	
	public synchronized void updateActivityFeed(IOperationListener p_OperationListener, boolean p_RequestFreshList){
		
	}

}
