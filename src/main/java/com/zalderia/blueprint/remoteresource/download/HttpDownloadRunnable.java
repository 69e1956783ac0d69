/*
 * Starts an HTTP download through the given uploader on the thread that runs it; it binds the
 * service first when needed and reports a bind failure under id.
 */
package com.zalderia.blueprint.remoteresource.download;

import com.zalderia.blueprint.util.inter.Action0;

public class HttpDownloadRunnable implements Runnable {
    public FileDownUploader uploader;
    public String key;
    public String path;
    public String id;
    public String url;
    public long size;
    public String md5;

    @Override
    public void run() {
        if (uploader.isServiceBound()) {
            // Fields map by position: key becomes userId, path becomes basePath, id becomes
            // destPath, size becomes finishedSize and md5 becomes key.
            uploader.doStartHttpFile(key, path, id, url, size, md5);
        } else {
            uploader.bindService2(new Action0() {
                @Override
                public void call() {
                    uploader.doStartHttpFile(key, path, id, url, size, md5);
                }
            }, uploader.createFailureAction(id));
        }
    }
}
