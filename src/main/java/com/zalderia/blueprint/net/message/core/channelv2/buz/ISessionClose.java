/*
 * Callback for a session closed from the other side, named by one combined server key string.
 */
package com.zalderia.blueprint.net.message.core.channelv2.buz;

/**
 * 会话被动关闭的通知
 */
public interface ISessionClose {
    void onSessionClosedPassively(String complexServerKey);
}
