/*
 * Carries the account a login is for; the field is public and mutable.
 */
package com.zalderia.blueprint.net.message.core;

public class LoginAction {
    public String account;

    public LoginAction(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }
}
