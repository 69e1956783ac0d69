/*
 * Holds Weixin pay request fields decoded from JSON; every field is optional and defaults to null.
 */
package com.norvaza.kuaixiao.driver

import kotlinx.serialization.Serializable

@Serializable
data class WeixinPayArgs(
    val partnerId: String? = null,
    val prepayId: String? = null,
    val nonceStr: String? = null,
    val timeStamp: String? = null,
    val packageValue: String? = null,
    val sign: String? = null,
)
