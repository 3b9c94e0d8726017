/*
 * Integer codes for operations: three like-photo outcomes (566, 564, 565), then 900 through 907
 * for image selection, cropping, handle requests, like requests, upload success or cancel, the
 * liked-users list and deep-linked edits.
 */
package com.galvizo.surveyrewards;

public interface IOperationIDs {

	public static final int OP_LIKE_PHOTO_SUCCESS = 566;
	public static final int OP_LIKE_PHOTO_FAIL_NO_LIKES = 564;
	public static final int OP_LIKE_PHOTO_FAIL_NO_PROFILE = 565;
	
	public static final int OP_IMAGE_SELECTED = 900;
	
	public static final int OP_IMAGE_CROPPED = 901;
	
	public static final int OP_REQUEST_USER_HANDLE = 902;
	
	public static final int OP_LIKE_REQUESTED = 903;
	
	public static final int OP_PHOTO_UPLOAD_SUCCESS = 904;
	
	public static final int OP_PHOTO_UPLOAD_CANCELLED = 905;
	
	public static final int OP_USERS_LIKED_LIST_DISPLAYED = 906;
	
	public static final int OP_SELFIE_EDIT_DEEP_LINKED_REQUEST = 907;
}
