/*
 * Implementations read the message and answer it by calling function.
 */
package com.zalderia.blueprint.webview;

/**
 * Handles one page message routed by the JS bridge; the answer goes back through the function.
 */
public interface BridgeHandler {

    void handle(Message message, CallBackFunction function);
}
