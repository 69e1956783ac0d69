/*
 * Unchecked, so methods throw it without declaring it; every instance carries the same fixed
 * message.
 */
package com.zalderia.blueprint.host;

/**
 * Thrown when the host has not supplied the capability a call needs.
 */
public class HostNotSupportException extends RuntimeException {

	public HostNotSupportException() {
		super("host not support");
	}

}
