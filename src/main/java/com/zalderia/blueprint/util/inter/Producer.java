/*
 * Single-method interface that supplies a value of type T without taking any input.
 */
package com.zalderia.blueprint.util.inter;

/**
 * 生产类接口
 */
public interface Producer<T> {
    T produce();
}
