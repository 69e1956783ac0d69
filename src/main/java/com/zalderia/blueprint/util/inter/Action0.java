/*
 * Task with no arguments and no result, run by calling call().
 */
package com.zalderia.blueprint.util.inter;

public interface Action0 {
    void call();
}
