/*
 * Single-method interface that takes a value of type T and returns nothing.
 */
package com.zalderia.blueprint.util.inter;

/**
 * 消费类接口
 */
public interface Consumer<T> {
    void accept(T t);
}
