/*
 * Delivers each value by reflectively invoking method on the weakly held IActive target, but only
 * while that target reports its page as active. After a successful invoke, the value is also
 * passed to the optional listener.
 */
package com.zalderia.blueprint.util.ui;

import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.inter.Consumer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 弱引用包装处理活跃状态
 */
public class SimpleActiveConsumer<T> extends SafeConsumer<IActive, T> {

    public Method method;
    public Consumer<T> listener;

    @Override
    public boolean isTargetValid(IActive s) {
        return s != null && s.isPageActive();
    }

    @Override
    public void handleAccept(IActive s, T t) {
        if (method != null) {
            try {
                method.setAccessible(true);
                // The listener runs only after a successful invoke; reflection failures go to
                // ExceptionHandler and skip the listener, and a null method drops the value
                // entirely.
                method.invoke(s, t);
                if (listener != null) {
                    listener.accept(t);
                }
            } catch (IllegalAccessException e) {
                ExceptionHandler.getInstance().handleException(e);
            } catch (InvocationTargetException e) {
                ExceptionHandler.getInstance().handleException(e);
            }
        }
    }
}
