/*
 * Capture exception for an unsupported request. The no-argument form sets the message "current not
 * support"; the other constructors forward to BpCaptureException.
 */
package com.zalderia.blueprint.capture.driver.exception;

public class BpCaptureNotSupportException extends BpCaptureException {
	public BpCaptureNotSupportException() {
		super("current not support");
	}

	public BpCaptureNotSupportException(String message) {
		super(message);
	}

	public BpCaptureNotSupportException(String message, Throwable cause) {
		super(message, cause);
	}

	public BpCaptureNotSupportException(Throwable cause) {
		super(cause);
	}
}
