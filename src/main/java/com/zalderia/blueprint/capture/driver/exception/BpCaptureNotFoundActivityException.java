/*
 * Capture exception whose no-argument constructor supplies a fixed default message. The other
 * constructors forward the message and cause unchanged to BpCaptureException.
 */
package com.zalderia.blueprint.capture.driver.exception;

public class BpCaptureNotFoundActivityException extends BpCaptureException {
	public BpCaptureNotFoundActivityException() {
		super("没有找到对应的Activity");
	}

	public BpCaptureNotFoundActivityException(String message) {
		super(message);
	}

	public BpCaptureNotFoundActivityException(String message, Throwable cause) {
		super(message, cause);
	}

	public BpCaptureNotFoundActivityException(Throwable cause) {
		super(cause);
	}
}
