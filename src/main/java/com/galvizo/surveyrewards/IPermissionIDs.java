/*
 * Request codes for permission and activity-result requests; all six values differ, so a result
 * callback can tell each request apart.
 */
package com.galvizo.surveyrewards;

public interface IPermissionIDs {
	public static final int PERMISSION_ID_READ_PHONE_STATE = 222;
    public static final int PERMISSION_ID_GET_CONTACTS = 111;
	public static final int PERMISSION_ID_LOGIN = 345;
	public static final int REQUEST_IMAGE_CAPTURE = 334;
	public static final int REQUEST_STORAGE = 333;
	public static final int REQUEST_LOAD_IMAGE = 335;
}
