/*
 * Plain mutable holder for a user's name, e-mail, local photo path and photo URL. Each field
 * starts as null, and the setters accept any value without checking it.
 */
package com.galvizo.surveyrewards.model;

public class FacebookUserModel {

	private String name;
	private String email;
	private String photoPath;
	private String photoUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
}
