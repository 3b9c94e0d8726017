package com.galvizo.surveyrewards.util;

import com.parse.ParseObject;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Serializable copy of a ParseObject's values, so the object can be passed in an Intent.
 */
public class ParseProxyObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private final HashMap<String, Object> values = new HashMap<String, Object>();

	public ParseProxyObject(ParseObject object) {
		// The object id is kept apart from the field keys. An object that was never saved stores
		// null here.
		values.put("objectId", object.getObjectId());
		for (String key : object.keySet()) {
			Object value = object.get(key);
			// Pointers, files and JSON values cannot be serialized.
			if (value instanceof Serializable) {
				values.put(key, value);
			}
		}
	}

	public String getObjectId() {
		return (String) values.get("objectId");
	}

	/**
	 * Throws ClassCastException when the key holds a value that is not a string.
	 */
	public String getString(String key) {
		return (String) values.get(key);
	}
}
