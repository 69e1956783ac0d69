package com.zalderia.blueprint.net.message;

/**
 *
 * Gdp协议公共操作码定义
 *
 */
public interface NetOpCode {

}
