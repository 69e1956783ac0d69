/*
 * Builds the script that sets window.host for an app page. It also tells which script URLs should
 * get that script added.
 */
package com.zalderia.blueprint.framework.ui.util;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.framework.appenv.HostEnv;
import com.zalderia.blueprint.framework.appenv.HostEnvUtil;
import com.zalderia.blueprint.util.JsonUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JsInjectUtil {

    /**
     * Builds a HostEnv from the page's user id, app id and version plus the extra data, then sets
     * the app address. It returns "window.host=<json>" with blank lines around it, so that when it
     * is added to another script it stays a separate statement.
     */
    public static String buildHostScript(IPageContext pageContext, String appExtraData, String appAddress) throws Exception {
        HostEnv hostEnv = HostEnvUtil.createHostEnv(pageContext.getUserUniId(), pageContext.getAppIdObj(),
                appExtraData, pageContext.getVersion());
        hostEnv.getAppEnv().setAppAddress(appAddress);
        return String.format("\n\nwindow.host=%1$s\n\n", JsonUtil.toJsonString(hostEnv));
    }

    /**
     * Matches a name starting with "jlantu-", then non-whitespace, with ".js" at the very end. A
     * URL ending "jlantu-core.js" matches; one that goes on with a query string after ".js" does
     * not.
     */
    public static Pattern hostScriptPattern = Pattern.compile("jlantu-\\S+\\.js$");


    public static boolean isInjectScript(String uri) {
        Matcher matcher = hostScriptPattern.matcher(uri);
        return matcher.find();
    }

}
