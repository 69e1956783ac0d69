/*
 * Event that pairs an operation code with its raw content. DefaultServerRequestOperation posts it
 * on RxBus.
 */
package com.zalderia.blueprint.netnotify;

public class DefaultServerRequestAction {
    public int operationCode;
    public String content;

    public DefaultServerRequestAction(int operationCode, String content) {
        this.operationCode = operationCode;
        this.content = content;
    }

    public int getOperationCode() {
        return operationCode;
    }

    public String getContent() {
        return content;
    }
}
