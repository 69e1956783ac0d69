/*
 * Sends caught exceptions to the error log through one shared handler.
 */
package com.zalderia.blueprint.util;

/**
 * The one place caught exceptions are reported: they are logged and never rethrown.
 */
public class ExceptionHandler {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns
     * this one object.
     */
    private static final ExceptionHandler INSTANCE = new ExceptionHandler();

    public static ExceptionHandler getInstance() {
        return INSTANCE;
    }

    public void handle(Throwable e) {
        LogUtil.error(e);
    }

    /**
     * Alias of handle that logs the same way.
     */
    public void handleException(Throwable e) {
        handle(e);
    }
}
