/*
 * Returns the host name, or the literal address when no name is known, without a reverse DNS
 * lookup.
 */
package com.zalderia.blueprint.net.message.core;

import android.annotation.SuppressLint;

import java.net.InetSocketAddress;

public class InetSocketAddressUtil{

    @SuppressLint("NewApi")
    public static String getHostString( InetSocketAddress address ) {
        return address.getHostString();
    }
}
