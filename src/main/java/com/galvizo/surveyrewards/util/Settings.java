/*
 * Keeps the app's small persisted values (hint and showcase flags, referral data, wallet amount,
 * page count, error log and cached responses) in the default SharedPreferences, behind one shared
 * instance. Callers get it through getInstance, which must run first because pref is set only in
 * the constructor. Each setter writes one key and calls commit, so the write has finished before
 * the setter returns. Each getter reads one key with a fixed fallback that applies while that key
 * has never been written. The operator list alone is not read from storage but returned as
 * constant JSON text.
 */
package com.galvizo.surveyrewards.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;
import java.util.Set;

public class Settings {

	/**
	 * Each field below holds the storage key for one value. Changing a key's text strands values
	 * already saved under the old text, and the matching getter then returns its fallback.
	 */
	private String IS_SHOWCASE_DISPLAYED = "ShowcaseDisplay";
	private String IS_SHOWCASE_DISPLAYING = "ShowcaseDisplaying";
	private String REFERREL_URL = "referral_url";
	private String REFERREL_ID = "referral_id";
	private String IS_HINT_DISPLAYED = "HintDisplay";
	private String IS_RECHARGE_HINT_DISPLAYED = "RechargeHintDisplay";
	private String IS_STORE_HINT_DISPLAYED = "StoreHintDisplay";
	private String SELECTED_PAYOUT = "SelectedPayout";
	private String TOTAL_CAMP = "TotalCamp";
	private String PACKAGE_NAME = "PackageName";
	private String APP_DETAILS = "AppDetails";
	private String APP_NAME = "AppName";
	private String POS = "position";
	private String DISPLAY_ALERT = "DisplayAlert";
	private String PAGE_COUNT = "pageCount";
	private String FB_POST = "FB_POST";
	private String OPERATOR_LIST = "OperatorList";
	private String LAST_MOBILE = "LastMobileNumber";
	private String CHECK_DONOTSHOW = "checkbox_donotshow";
	private String MESSAGE = "message";
	private String WALLET_AMOUNT = "wallet_amount";
	private String ERROR_LOG = "errorLog";
	private String ADD_DISPLAY = "add_display";
	private String ACCESS_KEY_VIDEO = "access_key";
	private String ACCESS_VIDEO_CAMPAIGN_RESPONSE = "video_campaign_response";
	
	/**
	 * Single shared instance, created lazily by getInstance and kept for the life of the process.
	 */
	private static Settings store;
	/**
	 * Set once in the constructor; every getter and setter reads or writes through it.
	 */
	private SharedPreferences pref;


	
	
		public String getVideoCampaignResponse() {
		// Falls back to an empty string rather than null, so callers can test its length without a
		// null check.
		return pref.getString(ACCESS_VIDEO_CAMPAIGN_RESPONSE, "");
	}

	public void setVideoCampaignResponse(String videoCampaignResponse) {
		// commit writes to disk on the calling thread and returns only when done, so calling it on
		// the UI thread stalls that thread for the write.
		pref.edit().putString(ACCESS_VIDEO_CAMPAIGN_RESPONSE, videoCampaignResponse).commit();
	}
	public boolean isAdDisplay() {
		return pref.getBoolean(ADD_DISPLAY, false);
	}

	/**
	 * The Boolean argument is unboxed for putBoolean, so passing null throws NullPointerException;
	 * the same holds for every Boolean setter here.
	 */
	public void setAdDisplay(Boolean isAddDisplay) {
		pref.edit().putBoolean(ADD_DISPLAY, isAddDisplay).commit();
	}
	public String getAccessKey() {
		// Returns null when nothing is stored, unlike the video response getter, which falls back
		// to an empty string.
		return pref.getString(ACCESS_KEY_VIDEO, null);
	}

	public void setAccessKey(String accessKey) {
		pref.edit().putString(ACCESS_KEY_VIDEO, accessKey).commit();
	}
	public String getMessage() {
		return pref.getString(MESSAGE, null);
	}

	public void setMessage(String message) {
		pref.edit().putString(MESSAGE, message).commit();
	}

	public boolean isCheckDoNotShow() {
		return pref.getBoolean(CHECK_DONOTSHOW, false);
	}

	public void setCheckDoNotShow(Boolean check) {
		pref.edit().putBoolean(CHECK_DONOTSHOW, check).commit();
	}

	/**
	 * Not synchronized: two threads racing on the first call can each build an instance, though
	 * both wrap the same default preferences file. Only the first Context passed is used.
	 */
	public static Settings getInstance(Context context) {

		if (store == null) {

			store = new Settings(context);

		}

		return store;
	}

	private Settings(Context context) {
		// getDefaultSharedPreferences names its file after the app's package, so every Context of
		// the app resolves to the same stored values.
		pref = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public String getLastMobileNumber() {
		return pref.getString(LAST_MOBILE, null);
	}

	public void setLastMobileNumber(String value) {
		pref.edit().putString(LAST_MOBILE, value).commit();
	}

	public String toString() {
		Map<String, ?> map = pref.getAll();
		Set<String> keys = map.keySet();
		for (String key : keys) {
		}
		return super.toString();
	}

	public boolean isPostShare() {
		return pref.getBoolean(FB_POST, false);
	}

	public void setPostShare(Boolean value) {
		pref.edit().putBoolean(FB_POST, value).commit();
	}

	public boolean isShowcaseDisplay() {
		return pref.getBoolean(IS_SHOWCASE_DISPLAYED, false);
	}

	public void setShowcaseDisplay(Boolean value) {
		pref.edit().putBoolean(IS_SHOWCASE_DISPLAYED, value).commit();
	}

	public boolean isShowcaseDisplaying() {
		return pref.getBoolean(IS_SHOWCASE_DISPLAYING, false);
	}

	public void setShowcaseDisplaying(Boolean value) {
		pref.edit().putBoolean(IS_SHOWCASE_DISPLAYING, value).commit();
	}

	public boolean isHintDisplay() {
		return pref.getBoolean(IS_HINT_DISPLAYED, false);
	}

	public void setHintDisplay(Boolean value) {
		pref.edit().putBoolean(IS_HINT_DISPLAYED, value).commit();
	}

	public boolean isRechargeHintDisplay() {
		return pref.getBoolean(IS_RECHARGE_HINT_DISPLAYED, false);
	}

	public void setRechargeHintDisplay(Boolean value) {
		pref.edit().putBoolean(IS_RECHARGE_HINT_DISPLAYED, value).commit();
	}

	public boolean isStoreHintDisplay() {
		return pref.getBoolean(IS_STORE_HINT_DISPLAYED, false);
	}

	public void setStoreHintDisplay(Boolean value) {
		pref.edit().putBoolean(IS_STORE_HINT_DISPLAYED, value).commit();
	}

	public String getReferrelUrl() {
		return pref.getString(REFERREL_URL, null);
	}

	public void setReferrelUrl(String value) {
		pref.edit().putString(REFERREL_URL, value).commit();
	}

	public String getReferrelId() {
		return pref.getString(REFERREL_ID, null);
	}

	public void setReferrelId(String value) {
		pref.edit().putString(REFERREL_ID, value).commit();
	}

	public String getAppDetails() {
		return pref.getString(APP_DETAILS, null);
	}

	public void setAppDetails(String value) {
		pref.edit().putString(APP_DETAILS, value).commit();
	}

	public String getTotalCamp() {
		// The fallback is the text "0", not a number. Callers that parse it get 0 until the first
		// write.
		return pref.getString(TOTAL_CAMP, "0");
	}

	public void setTotalCamp(String value) {
		pref.edit().putString(TOTAL_CAMP, value).commit();
	}

	public String getSelectedPos() {
		return pref.getString(POS, "0");
	}

	public void setSelectedPos(String value) {
		pref.edit().putString(POS, value).commit();
	}

	/**
	 * Returns only the stored text, or null if it was never set; callers decide what the text
	 * means.
	 */
	public String needToDiasplayAlert() {
		return pref.getString(DISPLAY_ALERT, null);
	}

	public void setDisplayAlert(String value) {
		pref.edit().putString(DISPLAY_ALERT, value).commit();
	}
	
	public String getWalletAmount(){
		return pref.getString(WALLET_AMOUNT, "0");
	}
	
	public void setWalletAmount(String value){
		pref.edit().putString(WALLET_AMOUNT, value).commit();
	}
	
	public String getErrorLog(){
		// Empty before the first write. setErrorLog replaces the whole text, so callers must join
		// old and new text themselves to keep earlier entries.
		return pref.getString(ERROR_LOG, "");
	}
	
	public void setErrorLog(String value){
		pref.edit().putString(ERROR_LOG, value).commit();
	}
		
	public int getPageCount() {
		// Counting starts at 1 when no value has been stored.
		return pref.getInt(PAGE_COUNT, 1);
	}

	public void setPageCount(int value) {
		pref.edit().putInt(PAGE_COUNT, value).commit();
	}
	
	public String getOperatorList(){
		// Built from a constant and not from pref, so no setter changes it. The JSON holds a
		// success flag and, under response, two comma-separated strings, one of operators and one
		// of circles, which callers must split themselves.
		return "{\"success\":1,\"response\":{\"operator\":\"Aircel,Airtel,Idea,Reliance CDMA,Reliance GSM,"
				+ "Tata Docomo,Vodafone,BSNL,Loop Mobile,Uninor,MTNL,T24,Videocon,Tata Walky\",\"circle\":"
				+ "\"Andhra Pradesh,Assam,Bihar and Jharkhand,Chennai Metro,Delhi Metro,Gujarat,Haryana,"
				+ "Himachal Pradesh,Jammu and Kashmir,Karnataka,Kerala,Kolkata Metro,Madhya Pradesh and Chhattisgarh,"
				+ "Maharashtra,Mumbai Metro,North East India,Odisha,Punjab,Rajasthan,Tamil Nadu,Uttar Pradesh (West)"
				+ " and Uttarakhand,Uttar Pradesh (East),West Bengal\"}}";
	}

}
