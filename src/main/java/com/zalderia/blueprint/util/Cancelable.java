/*
 * Gives callers one way to stop a running task, whatever its type.
 */
package com.zalderia.blueprint.util;

/**
 * A running task that can be cancelled.
 */
public interface Cancelable {
    void cancel();
}
