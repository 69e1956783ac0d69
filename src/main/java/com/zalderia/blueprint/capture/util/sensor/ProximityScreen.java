/*
 * Turns proximity sensor readings into near and far callbacks that are passed on to a wrapped
 * listener. start registers this object with a SensorManager held in a static field, so it is
 * shared by every instance, and then calls onStart. stop unregisters it, clears the state and
 * calls onStop. Each reading is classified, and onNear or onFar fires only when the classification
 * changes. Those two calls reach the listener only while listening.
 */
package com.zalderia.blueprint.capture.util.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ProximityScreen implements IProximityScreen, SensorEventListener,IEnable {
	private static final int FAR  = 1;
	private static final int NEAR = 2;
	public boolean listening = false;
	public Sensor sensor;
	public static SensorManager sensorManager;
	public int proximityState;
	public IProximityScreen listener;
	public Context context;
	
	public ProximityScreen(Context context,IProximityScreen listener){
		this.listener = listener;
		this.context  = context;
		initSensorManager(context);
		sensor        = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
	}

	@Override
	public synchronized void onFar() {
		if (null != listener && listening) {
			listener.onFar();
		}
	}

	@Override
	public synchronized void onNear() {
		if (null != listener && listening) {
			listener.onNear();
		}

	}
	
	@Override
	public void onStop() {
		if(null!=listener)
			listener.onStop();
	}

	@Override
	public void onStart() {
		if(null!=listener)
			listener.onStart();
	}
	
	public synchronized void stop() {
		if(!listening)
			return;
		listening = false;
		// Zero matches neither FAR nor NEAR, so the first reading after a restart always fires a
		// callback.
		this.proximityState = 0;	
		sensorManager.unregisterListener(this, sensor);
		onStop();
	}

	public synchronized void start() {
		if(listening)
			return;
		listening = true;
		sensorManager.registerListener(this, sensor,SensorManager.SENSOR_DELAY_NORMAL);
		onStart();
	}
	
	public final void initSensorManager(Context context) {
		if (null != sensorManager)
			return;
		// Only the first instance's context is used to fetch the shared manager.
		sensorManager = (SensorManager) context	.getSystemService(Context.SENSOR_SERVICE);
	}



	/************************************** SensorEventListener ****************************************/

	@Override
	public void onSensorChanged(SensorEvent eventChanged) {
		int newState;
		float distance,maximum;
		distance = eventChanged.values[0];
		maximum  = sensor.getMaximumRange();
		// at or beyond 90% of the sensor's range counts as far
		if(Float.compare(distance, maximum * 0.9f)>=0){
			newState = FAR;
		}else{
			newState = NEAR;
		}
		// A reading in the same state returns here, so listeners hear only transitions.
		if(newState!=proximityState){
			proximityState = newState;
		}else{
			return;
		}
		if(proximityState == FAR){
			onFar();
		}else if(proximityState == NEAR){
			onNear();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	
}
