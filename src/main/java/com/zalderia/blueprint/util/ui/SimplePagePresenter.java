/*
 * Presenter whose lifecycle callbacks and toast all do nothing; it only holds the attached page.
 * Both base page classes use it as the default presenter, and it can serve as a base for
 * presenters that override just the hooks they need.
 */
package com.zalderia.blueprint.util.ui;

import android.os.Bundle;

/**
 * 提供一个空的Presenter实现
 */
public class SimplePagePresenter<T extends IPage> implements PagePresenter<T>, IActive, IToast {

    public T page;

    @Override
    public void afterStop() {

    }

    @Override
    public void afterDestroy() {

    }

    @Override
    public void afterPause() {

    }

    @Override
    public void beforeDestroy() {

    }

    @Override
    public void afterCreate(Bundle savedInstanceState) {

    }

    @Override
    public void beforePause() {

    }

    @Override
    public void afterResume() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void beforeResume() {

    }

    @Override
    public void beforeSaveState(Bundle outState) {

    }

    @Override
    public boolean isPageActive() {
        // Reports active only while a page is attached and that page is itself active, so after
        // release it is always false.
        return page != null && page.isPageActive();
    }

    @Override
    public void attach(T page) {
        this.page = page;
    }

    @Override
    public void release() {
        this.page = null;
    }

    @Override
    public void afterSaveState(Bundle outState) {

    }

    @Override
    public void afterStart() {

    }

    @Override
    public void beforeStop() {

    }

    @Override
    public void beforeStart() {

    }

    @Override
    public void toast(String text) {

    }
}
