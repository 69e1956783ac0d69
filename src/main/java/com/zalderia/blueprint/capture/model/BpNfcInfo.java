/*
 * Serializable final holder for an id string and a data string, with getters and setters and a
 * toString that quotes both values.
 */
package com.zalderia.blueprint.capture.model;

import java.io.Serializable;

public final class BpNfcInfo  implements Serializable {

    public String id;
    public String data;

    public String getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "BpNfcInfo{" +
                "id='" + id + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
