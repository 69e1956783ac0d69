/*
 * Unchecked, so callers need not declare it; it carries only a message.
 */
package com.zalderia.blueprint.util.exception;

/**
 * Thrown when a caller passes an argument that cannot be used.
 */
public class InvalidArgumentException extends RuntimeException {
    public InvalidArgumentException(String msg) {
        super(msg);
    }
}
