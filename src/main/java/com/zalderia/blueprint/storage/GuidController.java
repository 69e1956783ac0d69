/*
 * Each call returns a fresh random version 4 UUID in its 36-character hyphenated text form.
 */
package com.zalderia.blueprint.storage;

import java.util.UUID;

/**
 * Makes unique ids for new local files and records.
 */
public class GuidController {

	public static String newGuid() {
		return UUID.randomUUID().toString();
	}

}
