/*
 * Unchecked, so wrapper methods can throw it without declaring it; each constructor passes its
 * message or cause straight to RuntimeException.
 */
package com.zalderia.blueprint.storage.wrapper;

/**
 * SQL failure raised through ISQLiteDatabase2, for either the platform or the SQLCipher database.
 */
public class SQLException extends RuntimeException {

	public SQLException() {
		super();
	}

	public SQLException(String message) {
		super(message);
	}

	public SQLException(Throwable cause) {
		super(cause);
	}

}
