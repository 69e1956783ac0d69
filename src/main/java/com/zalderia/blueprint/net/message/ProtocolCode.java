package com.zalderia.blueprint.net.message;

/**
 *
 * protocal protocolCode 操作码定义和信息
 *
 */
public class ProtocolCode {

}
