/*
 * Carries no data; only its type tells a logout apart.
 */
package com.zalderia.blueprint.net.message.core;

public class LogoutAction {
    public LogoutAction() {
    }
}
