package com.alvotro;

import java.util.HashMap;
import java.util.Map;

/**
 * One object (camera, microphone, ...) or event as the server describes it, by its fields.
 */
public class Entity {

	private final Map<String, String> fields;

	public Entity(final Map<String, String> fields) {

		// A copy, so later changes to the caller's map do not reach this entity.
		this.fields = new HashMap<>(fields);
	}

	public String get(final String field) {

		return fields.get(field);
	}
}
