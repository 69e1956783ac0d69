package com.torvivo.hjx.wxapi

/**
 * WeChat callback activity for login (SendAuth) and share replies, which WeChat delivers to
 * <applicationId>.wxapi.WXEntryActivity.
 */
class WXEntryActivity : com.norvaza.kuaixiao.wxapi.WXEntryActivity()
