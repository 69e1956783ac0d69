package com.zalderia.blueprint.nativescript;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Scriptable;

/**
 * Rhino context factory that gives every context a start time and stops any script still running
 * more than 10 seconds after its top-level call began.
 */
public class JsContextFactory extends ContextFactory {
    public static class JsContext extends Context {
        public long startTime;

        private JsContext() {
            super();
        }
    }

    @Override
    public Object doTopCall(Callable callable, Context cx, Scriptable scope,
                            Scriptable thisObj, Object[] args) {
        JsContext jsContext = (JsContext) cx;
        // Reset on every top-level call, so the 10-second budget counts from the latest entry into
        // script code, not from context creation.
        jsContext.startTime = System.currentTimeMillis();
        return super.doTopCall(callable, cx, scope, thisObj, args);
    }

    @Override
    public boolean hasFeature(Context cx, int featureIndex) {
        // Features listed here are forced on or off; every other feature falls through to Rhino's
        // default.
        switch (featureIndex) {
            case Context.FEATURE_NON_ECMA_GET_YEAR:
            case Context.FEATURE_MEMBER_EXPR_AS_FUNCTION_NAME:
            case Context.FEATURE_RESERVED_KEYWORD_AS_IDENTIFIER:
                return true;
            case Context.FEATURE_PARENT_PROTO_PROPERTIES:
                return false;
        }

        return super.hasFeature(cx, featureIndex);
    }

	/*
     * Override to use custom Context object.
	 */
    @Override
    public Context makeContext() {
        JsContext cx = new JsContext();
        // Threshold 1 makes Rhino call observeInstructionCount as often as possible, so the time
        // check runs with little delay.
        cx.setInstructionObserverThreshold(1);

        return cx;
    }

    @Override
    public void observeInstructionCount(Context cx, int instructionCount) {
        JsContext jsContext = (JsContext) cx;
        long currentTime = System.currentTimeMillis();
        if (currentTime - jsContext.startTime > 10 * 1000) {
            // More then 10 seconds since the top-level call started:
            // it is time to stop the script.
            // Throw Error instance to ensure that script will never
            // get control back through catch or finally.
            throw new Error();
        }
    }
}
