/*
 * Checked capture exception for a bad parameter. newInstance builds the message by appending the
 * parameter name to a fixed prefix, so newInstance("badge") gives "Invalidate param: badge".
 */
package com.zalderia.blueprint.capture.driver.exception;

public class BpCaptureInvalidParamException extends BpCaptureException {

	public static BpCaptureInvalidParamException newInstance(String param) {
		return new BpCaptureInvalidParamException("Invalidate param: " + param);
	}

	/**
	 * Leaves both the message and the cause null.
	 */
	public BpCaptureInvalidParamException() {
	}

	public BpCaptureInvalidParamException(String message) {
		super(message);
	}

	public BpCaptureInvalidParamException(String message, Throwable cause) {
		super(message, cause);
	}

	public BpCaptureInvalidParamException(Throwable cause) {
		super(cause);
	}
}
