/*
 * Holds the three parts of an app identifier and converts between them and the single formatted
 * string. Parsing splits off the server at the last "*" and then the domain at the first "@", so
 * the formatting getters and fromFormatString are inverses for ids whose parts contain no
 * separators. The setters and validServerIDWithAccountDomain change the object in place.
 */
package com.zalderia.blueprint.util;

import android.text.TextUtils;

/**
 * An app's id with its domain and server. The formatted forms are "appId@domain" (with domain),
 * "appId@domain*serverId" (with domain and server) and "appId*serverId" (with server); a part that
 * is empty is left out with its separator. Local table names end in the full form and
 * AppDBUtil.stripLastStar cuts the server part off again.
 */
public class AppID {

    private static final String DOMAIN_SEPARATOR = "@";
    private static final String SERVER_SEPARATOR = "*";

    private String appId;
    private String domain;
    private String serverID;

    public static AppID build(String appId, String domain, String serverId) {
        AppID id = new AppID();
        id.appId = appId;
        id.domain = domain;
        id.serverID = serverId;
        return id;
    }

    /**
     * Parses a formatted id; a part that is not there stays null.
     */
    public static AppID fromFormatString(String formatString) {
        AppID id = new AppID();
        if (TextUtils.isEmpty(formatString)) {
            return id;
        }
        String rest = formatString;
        // The last "*" is used, so "a*b*s" parses to server "s" with "a*b" left for the domain and
        // app parts.
        int serverIndex = rest.lastIndexOf(SERVER_SEPARATOR);
        if (serverIndex >= 0) {
            id.serverID = rest.substring(serverIndex + 1);
            rest = rest.substring(0, serverIndex);
        }
        // The first "@" is used, so "a@d*s" gives app "a", domain "d" and server "s", while
        // "a@b@c" gives app "a" and domain "b@c".
        int domainIndex = rest.indexOf(DOMAIN_SEPARATOR);
        if (domainIndex >= 0) {
            id.domain = rest.substring(domainIndex + 1);
            rest = rest.substring(0, domainIndex);
        }
        id.appId = rest;
        return id;
    }

    /**
     * Parses a formatted id and gives it the server.
     */
    public static AppID fromStringAndServer(String formatString, String serverId) {
        AppID id = fromFormatString(formatString);
        // Replaces any server parsed from the string, even with null.
        id.serverID = serverId;
        return id;
    }

    public static boolean isInValid(AppID appID) {
        // Only a null id or an empty app part counts as invalid; missing domain or server parts
        // are allowed.
        return appID == null || TextUtils.isEmpty(appID.appId);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * An empty domain leaves the current one in place.
     */
    public void setDomain(String domain) {
        if (!TextUtils.isEmpty(domain)) {
            this.domain = domain;
        }
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public boolean isAppIdWithDomain() {
        return !TextUtils.isEmpty(domain);
    }

    public String getAppIdWithDomain() {
        return isAppIdWithDomain() ? appId + DOMAIN_SEPARATOR + domain : appId;
    }

    public String getAppIdWithServer() {
        return TextUtils.isEmpty(serverID) ? appId : appId + SERVER_SEPARATOR + serverID;
    }

    public String getAppIdWithDomainServer() {
        String withDomain = getAppIdWithDomain();
        // Example: app "a", domain "d" and server "s" give "a@d*s"; with an empty server this
        // gives "a@d", the same as getAppIdWithDomain.
        return TextUtils.isEmpty(serverID) ? withDomain : withDomain + SERVER_SEPARATOR + serverID;
    }

    /**
     * An app of the account's own domain is reached through the account's own server, whose id is
     * empty; apps of other domains keep their server id.
     */
    public AppID validServerIDWithAccountDomain(String accountDomain) {
        // TextUtils.equals treats two nulls as equal, so an id without a domain loses its server
        // id when the account domain is null too.
        if (TextUtils.equals(domain, accountDomain)) {
            serverID = "";
        }
        return this;
    }
}
