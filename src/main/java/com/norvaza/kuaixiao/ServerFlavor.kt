package com.norvaza.kuaixiao

object ServerFlavor {
    /**
     * Base address of the app's server.
     */
    val serverUrl: String = "https://www.server.example"
}
