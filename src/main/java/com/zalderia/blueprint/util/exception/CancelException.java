/*
 * Unchecked exception carrying only a message; because it extends RuntimeException, callers need
 * no throws clause to raise it.
 */
package com.zalderia.blueprint.util.exception;

/**
 * 从当前上下文中取消该次操作，抛出该异常
 */
public class CancelException extends RuntimeException {
    public CancelException(String msg) {
        super(msg);
    }
}
