package com.galvizo.surveyrewards.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * A blog post; OfferFeed fetches the active ones.
 */
@ParseClassName("Post")
public class Post extends ParseObject {

	/**
	 * Returns null when the object has no string under "title". The same holds for "thumbnail".
	 */
	public String getTitle() {
		return this.getString("title");
	}

	public String getThumbnail() {
		return this.getString("thumbnail");
	}
}
