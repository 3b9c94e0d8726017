/*
 * Holds app-wide settings in one lazily created instance: remote values from the Parse SDK's
 * cached ParseConfig, in-memory launch flags set during startup, and an install id kept in the
 * "BatwaPreferences" shared preferences. getInstance must be called with a context before the
 * install id methods run, since they use the last context passed in. The remote getters read
 * ParseConfig.getCurrentConfig() on each call rather than the config stored by setCurrentConfig.
 */
package com.galvizo.surveyrewards.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.parse.ParseConfig;

public class BatuwaConfig
{
	public static final String TAG = BatuwaConfig.class.getSimpleName();
			
	private static BatuwaConfig _INSTANCE = null;
	/**
	 * Replaced on every getInstance call and read only by the install id methods.
	 */
	private static Context _context = null;
	
	private boolean _isFirstEverLaunch = false;
	private boolean _isLaunchMessageDisplayed = false;
	/**
	 * Defaults to showing the referrer dialog; getShowReferalDialog also needs the first-launch
	 * flag.
	 */
	private boolean _showReferrerDialog = true;
	
	private boolean _showInstallBonusMessage = false;
	
	/**
	 * Starts true and nothing in this class changes it, which makes isInstallBonusActive true and
	 * lets assignBonus in BatuwaUser grant the bonus.
	 */
	private boolean _isBetaBuild = true;
	
	private String _launchMessage = null;
	
	private ParseConfig _currentConfig = null;
	
	public void setCurrentConfig(ParseConfig currentConfig)
	{
		_currentConfig = currentConfig;
	}
	
	public ParseConfig getCurrentConfig()
	{
		Log.d(TAG, "Current Config :: " + _currentConfig);
		return _currentConfig;
	}
	
	private BatuwaConfig()
	{
		
	}
	public static BatuwaConfig getInstance(Context context)
	{
		_context = context;
		if (_INSTANCE == null)
		{
			_INSTANCE = new BatuwaConfig();
		}
		return _INSTANCE;
	}
	
	/**
	 * Normalizes the remote value by trimming and lowercasing, so " Selfie " becomes "selfie";
	 * null stays null.
	 */
	public String getTrendOfTheDay()
	{
		String trend = ParseConfig.getCurrentConfig().getString("trend_of_the_day");
		if (trend != null)
		{
			trend = trend.trim().toLowerCase();
		}
		return trend;
	}
	public String getTrendOfTheDay1()
	{
		String trend = ParseConfig.getCurrentConfig().getString("trend_of_the_day1");
		if (trend != null)
		{
			trend = trend.trim().toLowerCase();
		}
		return trend;
	}
	
	/**
	 * A message set locally wins over the remote "launch_message"; the result is trimmed, and null
	 * when neither exists.
	 */
	public String getLaunchMessage()
	{
		String message = (_launchMessage != null) ? _launchMessage : ParseConfig.getCurrentConfig().getString("launch_message");
		if ( message != null)
		{
			message = message.trim();
		}
		return message;
	}
	public void setLaunchMessage(String launchMessage)
	{
		_launchMessage = launchMessage.trim();
	}
	
	public String getInstallId()
	{
		SharedPreferences preferences = _context.getSharedPreferences("BatwaPreferences", Context.MODE_PRIVATE);
		// Returns null until setInstallId has stored a value.
		return preferences.getString("InstallId", null);
	}
	
	public void deleteInstallId()
	{
		SharedPreferences preferences = _context.getSharedPreferences("BatwaPreferences", Context.MODE_PRIVATE);
		// commit writes synchronously, so the id is gone from storage when this returns.
		preferences.edit().remove("InstallId").commit();
	}
	public void setInstallId(String installId)
	{
		SharedPreferences preferences = _context.getSharedPreferences("BatwaPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("InstallId", installId);
		editor.commit();
	}
	
	public boolean isLaunchMessageDisplayed()
	{
		return _isLaunchMessageDisplayed;
	}
	
	public void setLaunchMessageDisplayed(boolean isLaunchMessageDisplayed)
	{
		_isLaunchMessageDisplayed = isLaunchMessageDisplayed;
	}
	
	public void setisFirstEverLaunch(boolean isFirstEverLaunch)
	{
		_isFirstEverLaunch = isFirstEverLaunch;
	}
	
	public boolean isFirstEverLaunch()
	{
		return _isFirstEverLaunch;
	}
	
	
	/**
	 * True only when both flags are true: with the default _showReferrerDialog of true it follows
	 * _isFirstEverLaunch, and after setShowReferalDialog(false) it is false on every launch.
	 */
	public boolean getShowReferalDialog()
	{
		Log.d(TAG, "Inside Show Referal Dialog :: " + _showReferrerDialog + " ----  " + _isFirstEverLaunch);
		Log.d(TAG,"Returning --  " + (_showReferrerDialog && _isFirstEverLaunch));
		return _showReferrerDialog && _isFirstEverLaunch;
	}
	
	public void setShowReferalDialog(boolean _showReferrerDialog)
	{
		this._showReferrerDialog = _showReferrerDialog;
	}
	
	public void setShowInstallBonusMessage(boolean showInstallBonusMessage)
	{
		Log.d(TAG, "setShowInstallBonusMessage  ::  " + showInstallBonusMessage);
		_showInstallBonusMessage = showInstallBonusMessage;
	}
	public boolean showInstallBonusMessage()
	{
		return _showInstallBonusMessage;
	}
	
	
	public int getCurrentVersion()
	{
		return ParseConfig.getCurrentConfig().getInt("currentVersionCode");
	}
	
	public int getLowestSupportedVersion()
	{
		return ParseConfig.getCurrentConfig().getInt("lowestSupportedVersion");
	}
	
	/**
	 * Or-ed with _isBetaBuild, so the remote install_bonus_active flag matters only when the build
	 * flag is false.
	 */
	public boolean isInstallBonusActive()
	{
		return ParseConfig.getCurrentConfig().getBoolean("install_bonus_active") || _isBetaBuild;
	}
	public boolean isBetaBuild()
	{
		return _isBetaBuild;
	}
	public String getSelfieWallMessage()
	{
		return ParseConfig.getCurrentConfig().getString("selfie_wall_message");
	}
	public String getTrendWallMessage()
	{
		return ParseConfig.getCurrentConfig().getString("trend_wall_message");
	}
	public String getTrendWallMessage1()
	{
		return ParseConfig.getCurrentConfig().getString("trend_wall_message1");
	}
}
