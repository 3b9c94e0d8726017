/*
 * Builds a notification description from an Intent whose extra under PARSE_DATA_KEY holds a JSON
 * string. The static factory parses that JSON and copies the optional alert, graphic_url,
 * target_id, target_type and action keys through private setters; callers then read them back
 * through getters. The target_type string is mapped to an int constant, and getNotificationGroup
 * joins that type with the action to form a group key. A static counter hands out increasing
 * notification ids shared by every instance in the process.
 */
package com.galvizo.surveyrewards.model;

import android.content.Intent;
import android.util.Log;

import com.galvizo.surveyrewards.util.Util;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationData implements Serializable {

	private String _message, _graphicURL, _objectId, _action;
    /**
     * Shared by all instances rather than held per notification, so ids keep rising across every
     * notification built in the process.
     */
    private static int _notificationID;
    /**
     * Holds one of the TARGET_TYPE_* values.
     */
    private int _targetType;

	public static final String TAG = NotificationData.class.getSimpleName();
	public static final String ACTION_TYPE_VIEW = "VIEW";
	public static final String ACTION_TYPE_LIKE = "LIKE";
    public static final String ACTION_TYPE_INFO = "INFO";



    //Intent Constants
	public static final String PARSE_DATA_KEY = "com.parse.Data";

    private NotificationData(){
    	super();
        // Starting at NONE keeps isGeneralNotification true until setTargetType recognises a type
        // string.
        _targetType = TARGET_TYPE_NONE;
    }
    
    public static NotificationData getNotificationDataObjFromIntent(Intent i){
    	// A non-null object is always returned; with no usable data every string field stays null
    	// and the type stays NONE.
    	NotificationData data =  new NotificationData();
    	JSONObject json;
    	
    	json = data.getDataFromIntent(i);
    	if(json != null){
    		// Each key is optional and read independently. If getString throws, the keys already
    		// copied are kept and the later ones are skipped.
    		try{
                if(json.has("alert")){
                    data.setMessage(json.getString("alert"));
                }
                
                if(json.has("graphic_url")){
                    data.setGraphicURL(json.getString("graphic_url"));
                }
                
                if(json.has("target_id")){
                    data.setObjectId(json.getString("target_id"));
                }
                
                if(json.has("target_type")){
                    data.setTargetType(json.getString("target_type"));
                }
                
                if(json.has("action")){
                    data.setAction(json.getString("action"));
                }
            }catch (Exception e) {}
    	}
    	
    	return data;
    }
    
    private JSONObject getDataFromIntent(Intent i) {
        JSONObject json;
        try {
            // A missing extras bundle or key, like a malformed JSON string, returns null.
            String data = i.getStringExtra(PARSE_DATA_KEY);
            json = data == null ? null : new JSONObject(data);
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    private void setMessage(String aMessage) {
       _message = aMessage;
    }

    public String getMessage() {
        return _message;
    }
    
    private void setAction(String aAction){
        _action  = aAction;
    }

    public String getAction() {
        return _action;
    }
    
    private void setGraphicURL(String aURL){
        _graphicURL = aURL;
    }

    public String getImageURL() {
        return _graphicURL;
    }
    
    private void setObjectId(String aObjectId){
        _objectId  = aObjectId;
    }

    public String getObjectId() {
        return _objectId;
    }
    
    /**
     * Matching is exact and case-sensitive, and an empty or unknown value leaves the type
     * unchanged. For example "offer" sets TARGET_TYPE_OFFER, while "Offer" or "video" leaves it at
     * NONE.
     */
    private void setTargetType(String aTargetType){
    	
        Log.d(TAG, "Set Target Type :: "+aTargetType);
        if(Util.isStringEmpty(aTargetType))
        	return;
        
        if(aTargetType.equals("offer")){
        	
        	_targetType = TARGET_TYPE_OFFER;
        	
        }else if(aTargetType.equals("userPhoto")){

        	_targetType = TARGET_TYPE_PHOTO;
        	
        }else if(aTargetType.equals("blog")){

        	_targetType = TARGET_TYPE_BLOG;
        	
        }else if(aTargetType.equals("trend")){

        	_targetType = TARGET_TYPE_TREND;
        	
        }
        
        
    	
    }
    
    //Target types
    public static int TARGET_TYPE_OFFER = 1;
    public static int TARGET_TYPE_PHOTO = 2;
    public static int TARGET_TYPE_BLOG = 3;
    public static int TARGET_TYPE_TREND = 4;
    /**
     * NONE is the value that isGeneralNotification tests for and that getNotificationGroup maps to
     * the fallback group.
     */
    public static int TARGET_TYPE_NONE = 0;
    
    /**
     * For example, type PHOTO with action "LIKE" gives "photo_LIKE", while type BLOG with no
     * action gives "blog_".
     */
    public String getNotificationGroup(){
        String group = null;
    	if(this.getTargetType() == TARGET_TYPE_OFFER){
    		
    		group = "offer_";
    		
    	}else if(this.getTargetType() == TARGET_TYPE_PHOTO){

    		group = "photo_";
    		
    	}else if(this.getTargetType() == TARGET_TYPE_BLOG){
    		
    		group = "blog_";
    		
    	}else if(this.getTargetType() == TARGET_TYPE_TREND){

    		group = "trend_";
    		
    	}
        
        // With no target type the action is not added, so the fallback group applies.
        if(group != null && this.getAction() != null){
            group+=this.getAction();
        }
    	
    	// The fallback applies when there is no known target type.
    	return (group != null)?group:"batuwa_noticfications";
    }
    
    public int getTargetType(){
    	Log.d(TAG, "Get Target Type :: "+_targetType);
    	return _targetType;
    }
    
    public boolean isGeneralNotification(){
    	return _targetType == TARGET_TYPE_NONE;
    }
    
    /**
     * The counter is pre-incremented, so the first call returns 1 and the second returns 2. It is
     * never reset while the class stays loaded.
     */
    public static int getNotificationID(){
        ++_notificationID;
        return _notificationID;
    }
    
}
