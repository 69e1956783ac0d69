package com.norvaza.kuaixiao

object ServerFlavor {
    /**
     * Base address of the app's server: the manifest's web_server_url (KXConstant).
     */
    val serverUrl: String get() = KXConstant.webServerUrl
}
