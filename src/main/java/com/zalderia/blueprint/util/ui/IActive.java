package com.zalderia.blueprint.util.ui;

/**
 * 页面活跃状态
 */
public interface IActive {

    /**
     * 当前页面是否活跃
     */
    boolean isPageActive();

}
