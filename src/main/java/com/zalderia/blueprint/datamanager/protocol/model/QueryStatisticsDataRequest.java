/*
 * Request bean with operation code 3112, filled by DataProtocol.queryStatisticsData with an app
 * id, a domain and SQL text. The account and server ids go in through the inherited
 * SessionNetRequest setters.
 */
package com.zalderia.blueprint.datamanager.protocol.model;

import com.zalderia.blueprint.net.message.core.protocol.SessionNetRequest;
import com.zalderia.blueprint.util.WithoutProguard;

@WithoutProguard
public class QueryStatisticsDataRequest extends SessionNetRequest {
    private String appId;
    private String domain;
    private String sql;

    public String getAppId() {
        return appId;
    }

    public String getDomain() {
        return domain;
    }

    public String getSql() {
        return sql;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    @Override
    public int operationCode() {
        return 3112;
    }
}
