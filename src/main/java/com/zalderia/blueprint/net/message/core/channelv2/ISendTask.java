/*
 * Handle to a package send that lets the caller cancel it.
 */
package com.zalderia.blueprint.net.message.core.channelv2;

public interface ISendTask {
   void cancel();
}
