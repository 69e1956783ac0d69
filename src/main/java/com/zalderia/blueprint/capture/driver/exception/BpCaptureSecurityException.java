/*
 * Capture exception subtype whose no-argument constructor sets the message "current not support".
 * The other constructors pass the message and cause on to BpCaptureException.
 */
package com.zalderia.blueprint.capture.driver.exception;

public class BpCaptureSecurityException extends BpCaptureException {
	public BpCaptureSecurityException() {
		super("current not support");
	}

	public BpCaptureSecurityException(String message) {
		super(message);
	}

	public BpCaptureSecurityException(String message, Throwable cause) {
		super(message, cause);
	}

	public BpCaptureSecurityException(Throwable cause) {
		super(cause);
	}
}
