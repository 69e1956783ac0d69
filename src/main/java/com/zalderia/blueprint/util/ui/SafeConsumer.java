/*
 * Forwards each accepted value to handleAccept only while the weakly referenced target passes
 * isTargetValid, which by default means it has not been collected; ref must be set before accept
 * is called.
 */
package com.zalderia.blueprint.util.ui;

import com.zalderia.blueprint.util.inter.Consumer;

import java.lang.ref.WeakReference;

public abstract class SafeConsumer<S, T> implements Consumer<T> {

    public WeakReference<S> ref;

    @Override
    public void accept(T t) {
        S s = ref.get();
        if (isTargetValid(s)) {
            handleAccept(s, t);
        }
    }

    public boolean isTargetValid(S s) {
        return s != null;
    }

    public abstract void handleAccept(S s, T t);
}
