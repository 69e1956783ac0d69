package com.zalderia.blueprint.capture.util.sensor;

/**
 * Marks a sensor helper that can be switched on and off (VoiceSensorUtil, ProximityScreen); each
 * keeps its own switch methods.
 */
public interface IEnable {
}
