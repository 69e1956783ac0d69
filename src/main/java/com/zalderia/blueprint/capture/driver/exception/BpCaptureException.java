/*
 * Base checked exception for the capture drivers. Its four constructors pass the message and cause
 * straight to Exception, so one catch can handle every subtype; ExploreFileDriver catches it
 * around Capture.captureFile.
 */
package com.zalderia.blueprint.capture.driver.exception;

public class BpCaptureException extends Exception {
	public BpCaptureException() {
		super();
	}

	public BpCaptureException(String message) {
		super(message);
	}

	public BpCaptureException(String message, Throwable cause) {
		super(message, cause);
	}

	public BpCaptureException(Throwable cause) {
		super(cause);
	}
}
