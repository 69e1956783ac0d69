package com.torvivo.hjx.wxapi

import com.norvaza.kuaixiao.wxapi.WXEntryActivity

/**
 * WeChat callback activity for pay operations.
 */
class WXPayEntryActivity : WXEntryActivity()
