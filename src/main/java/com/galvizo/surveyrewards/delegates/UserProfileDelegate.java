/*
 * Declares a user profile delegate class with no fields or methods.
 */
package com.galvizo.surveyrewards.delegates;

public class UserProfileDelegate {
}
