/*
 * Contract for a Bluetooth lookup that filters a given list of device names; it may throw any
 * exception, so callers must catch broadly.
 */
package com.zalderia.blueprint.capture.capture;

import android.content.Context;

import com.zalderia.blueprint.util.WithoutProguard;

import java.util.List;

@WithoutProguard
public interface IBluetoothCapture {

    /**
     * Returns those of deviceNames that a Bluetooth scan finds nearby.
     */
    List<String> captureBluetooth(Context context, List<String> deviceNames) throws Exception;

}
