/*
 * Describes one notification channel with its ids, labels and raw sound resource.
 */
package com.norvaza.kuaixiao.push

import androidx.annotation.RawRes

data class ChannelInfo(
    /** 按数字查找通道时使用的 ID */
    val builderId: Int,
    val id: String,
    val name: String,
    val desc: String,
    @RawRes val sound: Int,
)
