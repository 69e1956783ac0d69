/*
 * Reply bean holding the command query's rows, each a String-keyed map, plus an int total that
 * stays 0 unless set.
 */
package com.zalderia.blueprint.datamanager.protocol.model;

import com.zalderia.blueprint.net.message.core.protocol.SessionNetResponse;
import com.zalderia.blueprint.util.WithoutProguard;

import java.util.List;
import java.util.Map;

@WithoutProguard
public class QueryDataByCommandResponse extends SessionNetResponse {
    private List<Map<String, Object>> result;

    private int total;

    public List<Map<String, Object>> getResult() {
        return result;
    }

    public int getTotal() {
        return total;
    }

    public void setResult(List<Map<String, Object>> result) {
        this.result = result;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
