/*
 * Checks whether the running app is debuggable by testing the FLAG_DEBUGGABLE bit in the
 * application info of the context obtained from ContextUtil.
 */
package com.zalderia.blueprint.util

import android.content.pm.ApplicationInfo

/**
 * @description Android是否处于调试状态判断工具
 */
object DebugUtil {

    /**
     * 判断当前状态是否处于调试环境中
     *
     * @return 是否处于调试环境中, true 处于调试环境, false 不处于调试环境,如果context为null,则返回false 不处于调试环境
     */
    fun isDebuggable(): Boolean {
        var debuggable = false
        val context = ContextUtil.getContext() ?: return false
        val pinfo = context.applicationContext.applicationInfo
        // Masking isolates that single bit, so other flags set alongside it do not change the
        // result.
        if (pinfo.flags and ApplicationInfo.FLAG_DEBUGGABLE == ApplicationInfo.FLAG_DEBUGGABLE) {
            debuggable = true
        }
        return debuggable
    }
}
