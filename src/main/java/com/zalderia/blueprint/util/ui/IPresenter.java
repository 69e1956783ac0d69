/*
 * Marker interface for presenters; its nested PresenterHandler class declares no members.
 */
package com.zalderia.blueprint.util.ui;

/**
 * 将页面事件转发给presenter
 */
public interface IPresenter {

    class PresenterHandler {

    }
}
