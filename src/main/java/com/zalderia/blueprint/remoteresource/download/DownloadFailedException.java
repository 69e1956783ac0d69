/*
 * Unchecked failure that carries a user-facing description, which DownUploadService sends to
 * clients in place of the generic message.
 */
package com.zalderia.blueprint.remoteresource.download;

public class DownloadFailedException extends RuntimeException {
    public String desc;

    public String getDesc() {
        return desc;
    }

    public DownloadFailedException(String desc) {
        this.desc = desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public DownloadFailedException(String desc, Exception e) {
        super(e);
        this.desc = desc;
    }
}
