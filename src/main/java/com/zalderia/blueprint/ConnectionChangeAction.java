/*
 * An event posted on RxBus with connectivity state: isConnected false with type -1 means no
 * connected network, and otherwise type holds the active NetworkInfo type.
 */
package com.zalderia.blueprint;

import com.zalderia.blueprint.util.WithoutProguard;

@WithoutProguard
public class ConnectionChangeAction {
    private boolean isConnected = false;
    private int type = -1;

    public ConnectionChangeAction(boolean isConnected, int type) {
        this.isConnected = isConnected;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public void setType(int type) {
        this.type = type;
    }
}
