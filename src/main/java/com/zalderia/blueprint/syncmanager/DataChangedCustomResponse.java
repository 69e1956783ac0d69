/*
 * Carries the outcome of one down sync in the shared response fields plus the names of the tables
 * that changed, which callers read through getChangedTables.
 */
package com.zalderia.blueprint.syncmanager;

import com.zalderia.blueprint.net.message.core.protocol.NetResponse;
import com.zalderia.blueprint.util.WithoutProguard;

import java.util.ArrayList;
import java.util.List;

/**
 * Merged result of one down sync: the state of its first response and every table whose rows
 * changed.
 */
@WithoutProguard
public class DataChangedCustomResponse extends NetResponse {
    /**
     * Starts as an empty list, never null, so callers can iterate it without checking; the getter
     * hands out this same list, so changes made to it change the response.
     */
    public List<String> changedTables = new ArrayList<String>();

    public List<String> getChangedTables() {
        return changedTables;
    }
}
