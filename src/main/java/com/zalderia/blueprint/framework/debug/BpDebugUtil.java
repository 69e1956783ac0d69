package com.zalderia.blueprint.framework.debug;

/**
 * 日志调试辅助类
 */
public class BpDebugUtil {

}
