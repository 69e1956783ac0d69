package com.zalderia.blueprint.remoteresource.protocol.model;

import com.zalderia.blueprint.net.message.core.protocol.SessionNetResponse;
import com.zalderia.blueprint.util.WithoutProguard;

/**
 * 上传资源分片返回; only the state is read.
 */
@WithoutProguard
public class UpSynchResourcePartitionResponse extends SessionNetResponse {
}
