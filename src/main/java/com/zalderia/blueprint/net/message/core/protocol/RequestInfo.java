package com.zalderia.blueprint.net.message.core.protocol;

/**
 * Entry type of MessageSendHelper.requestInfos; nothing records requests in it yet.
 */
public class RequestInfo {
}
