/*
 * Declares a schema object that exposes one untyped context value.
 */
package com.zalderia.blueprint.framework.contract;

/**
 * 架构对象
 */
public interface ISchema {

    Object getContext();
}
