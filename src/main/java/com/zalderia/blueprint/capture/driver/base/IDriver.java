/*
 * Contract every native driver meets: a sign that names it, and an exec that does the work and
 * answers through a DriverCallback.
 */
package com.zalderia.blueprint.capture.driver.base;

import com.zalderia.blueprint.IPageContext;

/**
 * A native feature the page calls by its sign through the bridge.
 */
public interface IDriver {

    String getSign();

    /**
     * One exec exists for each of the two JSON libraries, with the same page context and callback.
     */
    void exec(IPageContext pageContext, com.alibaba.fastjson.JSONObject args, DriverCallback callback);

    void exec(IPageContext pageContext, org.json.JSONObject args, DriverCallback callback);
}
