/*
 * Presenter callbacks that bracket each page lifecycle step: attach before creation, before and
 * after hooks around create, start, resume, pause, stop, save-state and destroy, and release at
 * the end. XBaseFragment and XBaseFragmentActivity call them in that order around their own onPage
 * hooks.
 */
package com.zalderia.blueprint.util.ui;

import android.os.Bundle;

/**
 * 页面生命周期的响应
 */
public interface PagePresenter<T extends IPage> extends IPresenter {

    /**
     * 在进入onCreate()前，Presenter已经待命
     */
    void attach(T page);

    void afterStop();

    void afterDestroy();

    void afterPause();

    void beforeDestroy();

    void afterCreate(Bundle savedInstanceState);

    void beforePause();

    void afterResume();

    void onCreate(Bundle savedInstanceState);

    void beforeResume();

    void beforeSaveState(Bundle outState);

    /**
     * 在脱离onDestroy()前，Presenter还能响应事件
     */
    void release();

    void afterSaveState(Bundle outState);

    void afterStart();

    void beforeStop();

    void beforeStart();

}
