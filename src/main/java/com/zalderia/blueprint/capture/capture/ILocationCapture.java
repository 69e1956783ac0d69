/*
 * Contract for location features a driver can call: altitude, current position, choosing a place,
 * showing given coordinates and turning coordinates into a BpLocation. Every method may throw. All
 * but getAltitude take the calling Activity, and selectLocation also takes a request code and JSON
 * options.
 */
package com.zalderia.blueprint.capture.capture;

import android.app.Activity;

import com.zalderia.blueprint.capture.model.BpLocation;
import com.zalderia.blueprint.util.WithoutProguard;

import org.json.JSONObject;

@WithoutProguard
public interface ILocationCapture {

    /**
     * 获取当前高度
     */
    BpLocation getAltitude() throws Exception;

    /**
     * 获取当前位置
     */
    BpLocation getLocation(Activity activity) throws Exception;

    /**
     * 选择当前所在的位置
     */
    void selectLocation(Activity activity, int requestCode, JSONObject json) throws Exception;

    /**
     * 显示指定坐标的位置
     */
    void displayLocation(Activity activity, double latitude, double longitude) throws Exception;

    /**
     * 根据坐标，获取位置信息
     */
    BpLocation decodeLocation(Activity activity, double latitude, double longitude) throws Exception;

}
