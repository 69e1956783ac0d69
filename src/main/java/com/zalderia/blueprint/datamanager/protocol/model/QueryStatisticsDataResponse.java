/*
 * Reply type that DataProtocol.queryStatisticsData passes to MessageSendHelper. Unlike the other
 * replies here, it extends NetResponse rather than SessionNetResponse. It keeps data and state as
 * raw JSONArrays, with an int duration that is 0 when unset.
 */
package com.zalderia.blueprint.datamanager.protocol.model;

import com.zalderia.blueprint.net.message.core.protocol.NetResponse;
import com.zalderia.blueprint.util.WithoutProguard;

import org.json.JSONArray;

@WithoutProguard
public class QueryStatisticsDataResponse extends NetResponse {

    private JSONArray data;
    private int duration;
    private JSONArray state;
    public JSONArray getData() {
        return data;
    }

    public int getDuration() {
        return duration;
    }

    public JSONArray getState() {
        return state;
    }

    public void setData(JSONArray data) {
        this.data = data;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setState(JSONArray state) {
        this.state = state;
    }
}
