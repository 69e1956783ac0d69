/*
 * Single-method interface for showing a text message as a toast.
 */
package com.zalderia.blueprint.util.ui;

public interface IToast {

    /**
     * 弹出toast
     */
    void toast(String text);
}
