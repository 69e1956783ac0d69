/*
 * Single-method answer whose value is a plain Object, so the receiver casts it to what the call
 * returns.
 */
package com.zalderia.blueprint.host;

/**
 * Answer of the host to {@link BpHost#execFunc(int, String, Callback)}.
 */
public interface Callback {

	void onCallback(Object object);

}
