/*
 * Adds to a task an expected MD5 and a destination path, with helpers that verify a checksum, test
 * whether the destination exists and choose a temp file. Success is reported as the destination
 * path through notifyFileReady.
 */
package com.zalderia.blueprint.remoteresource.download;

import android.text.TextUtils;

import com.zalderia.blueprint.util.LantuFileLocationConfig;
import com.zalderia.blueprint.util.MD5Util;

import java.io.File;

/**
 * @brief 抽象下载任务类
 */
public abstract class AbsDownloadTask extends AbsTask {
    public String md5;
    public String filePath;

    @Override
    public void notifySuccess() {
        super.notifyFileReady(filePath);
    }

    /**
     * An empty or null expected checksum skips hashing entirely and counts as a match.
     */
    public boolean checkMd5(String md5, File file){

        if (TextUtils.isEmpty(md5)) {
            return true;
        }
        String md5OnRemote = md5;
        String md5OnLocal = MD5Util.md5OfFile(file);
        return TextUtils.equals(md5OnRemote, md5OnLocal);
    }

    public boolean isLocalFileExists(){
        if (filePath == null) {
            return false;
        }
        File localFile = new File(filePath);
        return localFile.exists();
    }


    /**
     * The name joins the parent folder name and the file name with no separator and keeps at most
     * the first 80 characters, so cache/a.png gives cachea.png inside the shared temp directory.
     */
    public File buildTempFile(File target) {
        StringBuffer fileNameBuffer = new StringBuffer();
        File parentFile = target.getParentFile();
        if (parentFile != null) {
            fileNameBuffer.append(parentFile.getName());
        }
        fileNameBuffer.append(target.getName());
        String fileName;
        if (fileNameBuffer.length() > 80) {
            fileName = fileNameBuffer.substring(0, 80);
        } else {
            fileName = fileNameBuffer.toString();
        }
        return new File(LantuFileLocationConfig.newInstance().getTempDir(), fileName);
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
