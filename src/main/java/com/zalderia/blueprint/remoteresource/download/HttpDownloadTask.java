/*
 * Downloads a URL into filePath through a temporary file. It resumes from whatever that file
 * already holds by sending an HTTP Range request, then checks the MD5 and renames the file into
 * place. doTask skips all work when the local file already exists; otherwise it validates url and
 * filePath, downloads, and reports success. The constructor stores its url argument in resource,
 * so url must be set through setUrl before doTask.
 */
package com.zalderia.blueprint.remoteresource.download;

import android.text.TextUtils;

import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.FileUtil;
import com.zalderia.blueprint.util.IoUtils;
import com.zalderia.blueprint.util.LogUtil;
import com.zalderia.blueprint.util.exception.InvalidArgumentException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络下载任务
 */

public class HttpDownloadTask extends AbsDownloadTask {
    public String resource;
    public String url;
    public long totalLength;

    public HttpDownloadTask(String url, String id) {
        // Only id is validated here; url is checked later in checkArguments.
        if (TextUtils.isEmpty(id)) {
            throw new InvalidArgumentException("id cannot be null!");
        }
        setTaskId(id);
        resource = url;
    }

    @Override
    public void doTask() throws Exception {
        if (isLocalFileExists()) {
            return;
        }
        prepare();
        downloadToFile();
        notifySuccess();
    }

    public void checkArguments() {
        if (TextUtils.isEmpty(url)) {
            throw new InvalidArgumentException("url can not be null!");
        }
        if (TextUtils.isEmpty(filePath)) {
            throw new InvalidArgumentException("destination can not be null!");
        }
    }

    public void downloadToFile() {
        File dest = new File(filePath);
        // An existing destination ends the method with no progress report and no checksum check.
        if (dest.exists()) {
            return;
        }
        File tmpDest = buildTempFile(dest);
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            File parentFile = dest.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            // fileLen starts at the length of the temp file, so the Range offset and the progress
            // both count bytes from an earlier attempt; with 3 MB on disk of 10 MB, the first
            // report is 0.3 plus the first chunk.
            long fileLen = 0;
            if (tmpDest.exists()) {
                fileLen = tmpDest.length();
            }
            is = openStream(url, fileLen);
            int nRead = 0;
            byte[] buffer = new byte[256 * 1024];

            // 已有临时文件时追加写入，继续之前的下载
            fos = new FileOutputStream(tmpDest, fileLen > 0);
            double lastProgress = 0.;

            while ((nRead = is.read(buffer)) > 0) {
                fos.write(buffer, 0, nRead);
                fileLen += nRead;
                // With totalLength 0 or negative, bytes are still written but no progress is
                // reported.
                if (totalLength <= 0) {
                    continue;
                }
                double progress = fileLen / (double) totalLength;
                boolean onPercentLevel = progress >= 0.01;

                if (progress - lastProgress >= 0.01 || onPercentLevel) {
                    notifyProgress(progress, fileLen, totalLength);
                    // lastProgress is rounded down to whole percent; for example, 0.237 becomes
                    // 0.23.
                    lastProgress = Math.floor(progress * 100) / 100.;
                }
            }

            fos.flush();
            // Closed before the checksum, so the whole file is on disk when it is read; the
            // finally block closes it again.
            IoUtils.closeStream(fos);

            // A mismatch deletes the temp file, so the next attempt requests from offset 0 instead
            // of resuming the same bytes.
            if (!checkMd5(md5, tmpDest)) {
                FileUtil.deleteFile(tmpDest);
                throw new DownloadFailedException("文件校验失败!");
            }
            tmpDest.renameTo(dest);
        } catch (DownloadFailedException e) {
            throw e;
        } catch (Exception e) {
            LogUtil.errorTaggedWithThrowable("BLUEPRINT_NET", " doStart file :" + url + "   failed", e);
            throw new DownloadFailedException("下载失败!", e);
        } finally {
            IoUtils.closeStream(is);
            IoUtils.closeStream(fos);
        }
    }




    public InputStream openStream(String url, long range) {
        Request.Builder builder1 = new Request.Builder();
        builder1.url(url);
        // 从已下载的长度处开始请求
        builder1.addHeader("Range", "bytes=" + range + "-");
        // A new client with 30-second connect, read and write timeouts is built on every call.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();
        try {
            Response response = client.newCall(
                    builder1.build()).execute();
            if (response.isSuccessful()) {
                // For example, with range 4096 and a 200 reply, the first 4096 bytes of the body
                // are discarded so that it lines up with the temp file.
                if (range > 0 && response.code() != 206) {
                    // 服务器未按范围返回时，跳过已下载的部分
                    response.body().source().skip(range);
                }
                return response.body().byteStream();
            }
        } catch (IOException e) {
            // An IOException is only handed to the handler; it and an unsuccessful status both end
            // in the network DownloadFailedException below.
            ExceptionHandler.getInstance().handle(e);
        }

        throw new DownloadFailedException("网络异常");
    }

    public void prepare() {
        checkArguments();
    }

    /**
     * Total size used for progress ratios; while it stays 0, downloadToFile sends no progress.
     */
    public void setTotalLength(long len) {
        this.totalLength = len;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
