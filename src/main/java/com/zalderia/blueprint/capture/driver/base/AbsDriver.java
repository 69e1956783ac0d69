/*
 * Base class for drivers. It converts fastjson arguments to org.json and forwards them to the
 * org.json exec overload, which does nothing here, so subclasses override it. It also supplies a
 * default activity-result reply, a random name, checks for an app id and a user id on the page
 * context, and adding and removing permission callbacks.
 */
package com.zalderia.blueprint.capture.driver.base;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.util.AppID;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.PermissionUtil;
import com.zalderia.blueprint.util.WithoutProguard;

import java.util.UUID;

import org.json.JSONException;

@WithoutProguard
public abstract class AbsDriver implements IDriver {

    public AbsDriver() {
    }

    @Override
    public abstract String getSign();

    @Override
    public void exec(IPageContext pageContext, com.alibaba.fastjson.JSONObject args,
                     DriverCallback callback) {
        // 转换为 org.json 参数后交给子类处理
        org.json.JSONObject json = null;
        // Null args reach the subclass as a null object. A parse failure is reported and json
        // stays null, so the subclass still runs with null.
        if (args != null) {
            try {
                // Converts by serialising to JSON text and parsing it again.
                json = new org.json.JSONObject(args.toJSONString());
            } catch (JSONException e) {
                ExceptionHandler.getInstance().handleException(e);
            }
        }
        this.exec(pageContext, json, callback);
    }

    @Override
    public void exec(IPageContext pageContext, org.json.JSONObject args,
                     DriverCallback callback) {

    }

    /**
     * Returning false lets DriverBridgeHandler.dispatchActivityResult offer the result to the next
     * driver; override and return true to claim it.
     */
    public boolean onActivityResult(IPageContext pageContext, int requestCode, int resultCode, Intent data){
        return false;
    }

    /**
     * Produces a new random value on every call, so it never names the same driver twice.
     */
    public String getVisualName() {
        return UUID.randomUUID().toString();
    }

    public boolean hasAppId(IPageContext pageContext) {
        return !AppID.isInValid(pageContext.getAppIdObj());
    }

    public boolean hasUserId(IPageContext pageContext) {
        return !TextUtils.isEmpty(pageContext.getUserUniId());
    }

    public boolean hasUserIdAndAppId(IPageContext pageContext) {
        return hasAppId(pageContext) && hasUserId(pageContext);
    }

    public void setPermissionCallback(IPageContext pageContext,
                                      PermissionUtil.PermissionCallback callback) {
        // A null callback, or a page context that is not a callback holder, is skipped without
        // error. Removal skips the same cases.
        if (callback != null && pageContext instanceof PermissionUtil.PermissionCallbackHolder) {
            PermissionUtil.PermissionCallbackHolder holder =
                    (PermissionUtil.PermissionCallbackHolder) pageContext;
            holder.addPermissionCallback(callback);
        }
    }

    public void removePermissionCallback(IPageContext pageContext,
                                         PermissionUtil.PermissionCallback callback) {
        if (callback != null && pageContext instanceof PermissionUtil.PermissionCallbackHolder) {
            PermissionUtil.PermissionCallbackHolder holder =
                    (PermissionUtil.PermissionCallbackHolder) pageContext;
            holder.removePermissionCallback(callback);
        }
    }

}
