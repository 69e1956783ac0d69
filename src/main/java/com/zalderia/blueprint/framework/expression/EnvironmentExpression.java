/*
 * Resolves runtime, device, app and user facts for a page by expression key, and keeps a
 * process-wide map for other keys. Reading goes through resolveValue. Fixed keys are answered from
 * the platform, the page context or the account manager. Other keys starting with "user." come
 * from the host user's properties, and the rest are looked up in the shared map. Writing only puts
 * into that map, so a written value is read back only for keys that reach that last step.
 */
package com.zalderia.blueprint.framework.expression;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.accountmanager.AccountManager;
import com.zalderia.blueprint.base.BpSchema;
import com.zalderia.blueprint.buz.TimeController;
import com.zalderia.blueprint.framework.contract.ISchema;
import com.zalderia.blueprint.framework.core.ExpressionBase;
import com.zalderia.blueprint.host.Hoster;
import com.zalderia.blueprint.host.model.BpUser;
import com.zalderia.blueprint.net.message.core.channelv2.buz.GDChannelMaintainer;
import com.zalderia.blueprint.net.message.core.channelv2.buz.IGDServerNetMaintainer;
import com.zalderia.blueprint.util.FileUtil;
import com.zalderia.blueprint.util.WithoutProguard;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 获得Runtime运行环境信息
 */
public class EnvironmentExpression extends ExpressionBase {

    /**
     * Shared by every instance and thread; synchronized so concurrent puts and gets from different
     * pages do not corrupt the map.
     */
    public static final Map<String, Object> values = Collections
            .synchronizedMap(new HashMap<String, Object>());

    @WithoutProguard
    public EnvironmentExpression(String sourceType, String expression) {
        super(sourceType, expression);
    }

    @Override
    public Object getValue(IPageContext pageSchema) {
        return this.resolveValue(pageSchema);
    }

    @Override
    public boolean setValue(ISchema pageSchema, Object object) {
        // Any key is accepted, including fixed ones such as "device.osName", but resolveValue
        // answers those before it looks in this map.
        values.put(expression, object);
        return true;
    }
  //获取屏幕高度
  	public final int getScreenHeight(Context context) {
  		// Height in pixels from the metrics of the default display of the context's window
  		// manager.
  		WindowManager wm = (WindowManager) context
  				.getSystemService(Context.WINDOW_SERVICE);
  		DisplayMetrics metrics = new DisplayMetrics();
  		wm.getDefaultDisplay().getMetrics(metrics);
  		return metrics.heightPixels;
  	}
  	
  	  //获取屏幕宽度
  		public final int getScreenWidth(Context context) {
  			// Same lookup as the height, returning the width in pixels.
  			WindowManager wm = (WindowManager) context
  					.getSystemService(Context.WINDOW_SERVICE);
  			DisplayMetrics metrics = new DisplayMetrics();
  			wm.getDefaultDisplay().getMetrics(metrics);
  			return metrics.widthPixels;
  		}
  	

    public final Object resolveValue(IPageContext pageSchema) {

        // With no page context nothing is resolved, not even values stored in the shared map.
        if (pageSchema == null) {
            return null;
        }
        String userUniId = pageSchema.getUserUniId();
        // Keys matched here return at once; a key that matches no case drops through to the checks
        // after the switch.
        switch (expression) {
        //--------------------------Runtime
            case "runtime.version":
                return BpSchema.sdkVersion;
        //----------------------------------------------------------------- Device
            case "device.clientNativeId": {
            		String deviceId=((TelephonyManager) pageSchema.context().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                return deviceId;
            }
            case "device.isMobile": {
                return true;
            }
            case "device.isPc": {
                return false;
            }
            case "device.platformVendor": {
                return Build.MANUFACTURER;
            }
            case "device.osVersion": {
                return Build.VERSION.RELEASE;
            }
            case "device.osName": {
                return "android";
            }
            case "device.screenWidth": {
                return getScreenWidth(pageSchema.context());
            }
            case "device.screenHeight": {
                return getScreenHeight(pageSchema.context());
            }

            //----------------------------------------------------------dynamic

            case "runtime.currentTime": {
                return TimeController.currentTime();
            }
            //----------------------------------------------------------App
            case "app.appId": {
                // Returns the AppID object itself, not a string form of it.
                return pageSchema.getAppIdObj();
            }
            case "app.version": {
                return pageSchema.getVersion();
            }

            //----------------------------------------------------------user
            case "user.userId":
                // The user keys in this switch read the account manager's current user, not the
                // page's userUniId.
                return AccountManager.getInstance().getAccount(AccountManager.getInstance().getCurrentUserId()).getUserId();
            case "user.userName":
                return AccountManager.getInstance().getAccount(AccountManager.getInstance().getCurrentUserId()).getName();
            //----------------------------------------------------------session
            case "user.sessionId": {
                // Looks up the network maintainer registered for this user; a user without one
                // has no session id.
                IGDServerNetMaintainer gdController =
                        (IGDServerNetMaintainer) GDChannelMaintainer.shared().getServerNetMaintainers().get(userUniId);
                String sessionId =  gdController == null ? null : gdController.getSessionId();
                return sessionId;
            }
            //--------------------------------------------------Hoster
            case "user.WebServerUrl": {
                return AccountManager.getInstance().getAccount(AccountManager.getInstance().getCurrentUserId()).getWebServerUrl();
            }

        }
        // Other "user." keys name a host user property after the five-character prefix:
        // "user.email" reads property "email" of the page user's host record, and a missing host
        // user gives null.
        if (expression.startsWith("user.")) {
            BpUser hostUser =
                    Hoster.getHostUserInfo( AccountManager.getInstance().getAccount(userUniId), userUniId);
            Object property = hostUser == null ? null : hostUser.getProperty(expression.substring(5));
            if (property != null && property instanceof String) {
                String propertyString = (String) property;
                // File URLs are converted to the page-servable http-localhost form; other strings
                // and non-strings are returned unchanged.
                if (propertyString.startsWith("file://")) {
                    property = FileUtil.fileUrl2HttpUrl(propertyString);
                }

            }
            return property;
        }
        // Any remaining key returns what setValue last stored for it, or null if nothing was
        // stored.
        return values.get(expression);
    }
}
