/*
 * Integer codes for message severity: info 0, warning 1, alert 2.
 */
package com.galvizo.surveyrewards.util;

/** Message types for BaseActivity.showMessage. */
public class Constants {

	public static final int MESSAGE_TYPE_INFO = 0;
	public static final int MESSAGE_TYPE_WARNING = 1;
	public static final int MESSAGE_TYPE_ALERT = 2;
}
