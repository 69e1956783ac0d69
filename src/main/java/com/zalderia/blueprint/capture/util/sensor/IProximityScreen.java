/*
 * Callbacks for proximity changes and for monitoring starting or stopping.
 */
package com.zalderia.blueprint.capture.util.sensor;

public interface IProximityScreen {
	void onNear();
	
	void onFar();

	void onStop();

	void onStart();
}
