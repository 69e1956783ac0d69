/*
 * Request bean with operation code 3103. It carries a count, userUniId and a list of
 * DownSyncControl records, each a table name plus a pLogId as stored by DownSyncControlDB.
 */
package com.zalderia.blueprint.datamanager.protocol.model;

import com.zalderia.blueprint.database.DownSyncControl;
import com.zalderia.blueprint.net.message.core.protocol.SessionNetRequest;
import com.zalderia.blueprint.util.WithoutProguard;

import java.util.List;

/**
 * 下同步数据（新增、删除、更新）
 */
@WithoutProguard
public class DownSynchDataRequest extends SessionNetRequest {
  private int count;
  private List<DownSyncControl> synControl;
  private String userUniId;

  public int getCount() {
    return count;
  }

  public List<DownSyncControl> getSynControl() {
    return synControl;
  }

  public String getUserUniId() {
    return userUniId;
  }

  @Override
  public int operationCode() {
    return 3103;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void setSynControl(List<DownSyncControl> synControl) {
    this.synControl = synControl;
  }

  public void setUserUniId(String userUniId) {
    this.userUniId = userUniId;
  }
}
