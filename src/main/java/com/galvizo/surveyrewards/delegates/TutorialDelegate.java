/*
 * Shows first-run tutorial tips as popups anchored to views of the main screen. A single shared
 * instance is kept, and each getInstance call rebinds it to the calling activity, whose views the
 * tips are looked up in. Each tip key (offers, invite, selfies, wallet) maps to a title, a
 * description and a target view through three parallel lookups, which showSpotlight combines into
 * one showTip call. ensureMainScreenTutorial starts only the offers tip.
 */
package com.galvizo.surveyrewards.delegates;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.galvizo.surveyrewards.BaseActivity;
import com.galvizo.surveyrewards.R;

public class TutorialDelegate {
	public final String TAG = getClass().getSimpleName();
	/**
	 * Keys for the three spotlight lookups; they are matched with equals, and a key that matches
	 * none of them yields null.
	 */
	private static final String DRAWER_SPOTLIGHT = "DRAWER_SPOTLIGHT";
	private static final String OFFERS_SPOTLIGHT = "OFFER_SPOTLIGHT";

	private static final String INVITE_SPOTLIGHT = "INVITE_SPOTLIGHT";

	private static final String SELFIES_SPOTLIGHT = "SELFIES_SPOTLIGHT";

	private static TutorialDelegate _INSTANCE;

	private BaseActivity _parentActivity;

	/**
	 * Set once the main-screen tutorial has started; it lives on the shared instance, so it holds
	 * across every activity that uses the delegate.
	 */
	private boolean _tutorialLaunched;

	private TutorialDelegate() {
	}

	public static TutorialDelegate getInstance(BaseActivity p_parentActivity) {
		if (_INSTANCE == null) {
			_INSTANCE = new TutorialDelegate();
		}
		// Reassigned on every call, so later tips use the views of the most recent caller.
		_INSTANCE._parentActivity = p_parentActivity;
		return _INSTANCE;

	}

	/**
	 * Synchronized so that two callers cannot both see the flag as false and show the tip twice.
	 */
	public synchronized void ensureMainScreenTutorial() {
		Log.d(TAG, "Launch Tutorial :: 1111111");
		if (!_tutorialLaunched) {
			_tutorialLaunched = true;
			showSpotlight(OFFERS_SPOTLIGHT);
		}
	}

	private String getSpotlightTitle(String elementName) {
		if (elementName.equals(OFFERS_SPOTLIGHT)) {
			return "Offers";
		} else if (elementName.equals(INVITE_SPOTLIGHT)) {
			return "Invite & Earn";
		} else if (elementName.equals(SELFIES_SPOTLIGHT)) {
			return "Rewarded Selfies";
		} else if (elementName.equals(DRAWER_SPOTLIGHT)) {
			return "Wallet";
		} else {
			return null;
		}
	}

	private String getSpotlightDescription(String elementName) {
		if (elementName.equals(OFFERS_SPOTLIGHT)) {
			return "Complete Offers in the list below to get Money and increase your LIKE QUOTA";
		} else if (elementName.equals(INVITE_SPOTLIGHT)) {
			return "Invite your friends to Batuwa to earn money for Referral";
		} else if (elementName.equals(SELFIES_SPOTLIGHT)) {
			return "Get rewarded for your Selfies. Upload your photos and get rewards for the number of likes you receive.";
		} else if (elementName.equals(DRAWER_SPOTLIGHT)) {
			return "Your money and Like Quota are displayed here. Tap here to recharge any prepaid number.";
		} else {
			return null;
		}

	}

	/**
	 * The offers, invite and selfies tips anchor to tabs 0, 1 and 2 of the tab strip, and the
	 * wallet tip anchors to the wallet title.
	 */
	private View getTargetView(String elementName) {

		if (elementName.equals(OFFERS_SPOTLIGHT)) {
			return ((SmartTabLayout) _parentActivity.findViewById(R.id.tabs)).getTabAt(0);
		} else if (elementName.equals(INVITE_SPOTLIGHT)) {
			return ((SmartTabLayout) _parentActivity.findViewById(R.id.tabs)).getTabAt(1);
		} else if (elementName.equals(SELFIES_SPOTLIGHT)) {
			return ((SmartTabLayout) _parentActivity.findViewById(R.id.tabs)).getTabAt(2);
		} else if (elementName.equals(DRAWER_SPOTLIGHT)) {
			return _parentActivity.findViewById(R.id.wallet_title);
		} else {
			return null;
		}
	}

	private void showSpotlight(final String p_ElementName) {
		showTip(getTargetView(p_ElementName), getSpotlightTitle(p_ElementName), getSpotlightDescription(p_ElementName));
	}

	/**
	 * Shows the title and text in a popup below the view; a tap outside or back closes it. Posted to
	 * the view so it waits until the view is attached to its window.
	 */
	public void showTip(final View p_View, String p_title, String p_description) {
		TextView tip = new TextView(_parentActivity);
		// Title and description share one TextView, separated by a line break.
		tip.setText(p_title + "\n" + p_description);
		tip.setTextColor(Color.WHITE);
		// These padding values are raw pixels, not density-scaled units.
		tip.setPadding(24, 16, 24, 16);
		// The popup wraps its content, and the final true makes it focusable.
		final PopupWindow popup = new PopupWindow(tip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(_parentActivity, R.color.indicator)));
		p_View.post(new Runnable() {
			@Override
			public void run() {
				popup.showAsDropDown(p_View);
			}
		});
	}

}
