/*
 * Uploads a local file to the server as a resource in 204800-byte chunks, resuming after the
 * chunks the server already holds. doTask() derives path, name, MD5 and MIME type, copies the file
 * into the configured location, then queries the server. An existing resource is reported at once;
 * otherwise uploadChunk() sends chunks one by one, recursing to the next chunk or a retry, and
 * completeUpload() asks the server to assemble them. Every server call is waited on before the
 * next step, and the steps pass state through the shared fields.
 */
package com.zalderia.blueprint.remoteresource.download;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.zalderia.blueprint.net.message.core.protocol.NetResponse;
import com.zalderia.blueprint.remoteresource.model.ResourceInfo;
import com.zalderia.blueprint.remoteresource.protocol.RemoteResourceProtocol;
import com.zalderia.blueprint.remoteresource.protocol.model.QueryResourceResponse;
import com.zalderia.blueprint.remoteresource.protocol.model.UpSynchResourceCompleteResponse;
import com.zalderia.blueprint.util.CollectionUtil;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.FileUtil;
import com.zalderia.blueprint.util.IoUtils;
import com.zalderia.blueprint.util.LantuFileLocationConfig;
import com.zalderia.blueprint.util.MD5Util;
import com.zalderia.blueprint.util.inter.Consumer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 将本地文件以资源方式上传到服务器
 *
 */
public class UploadLocalFileTask extends AbsTask {
    public String fileUrl;
    public String context;
    public String userUniId;
    public String fileName;
    public String resourceId;
    public String mimeType;
    public String localPath;
    public long fileSize;
    public String fileMd5;

    /**
     * Bytes in the unbroken run of leading chunks the server already holds, set by
     * queryExistingResource() and used to pick the chunk to resume at.
     */
    public int uploadedSize;

    /**
     * Reused for every chunk read; its length must match the 204800 used in all offset and count
     * arithmetic.
     */
    public final byte[] buffer = new byte[204800];
    public RandomAccessFile randomAccessFile;
    /**
     * Shared by chunk retries and completion retries and never reset here, so five retries in
     * total end the task.
     */
    public int retryCount;

    /**
     * Ids of the form resourceId@n, with n starting at 1, in upload order; completeUpload() sends
     * this list.
     */
    public List<String> uploadedChunkIds = new ArrayList<>();

    public UploadLocalFileTask(String context, String userUniId, String fileUrl, String resourceId) {
        this.context = context;
        this.userUniId = userUniId;
        this.fileUrl = fileUrl;
        this.resourceId = resourceId;
        this.setTaskId(resourceId);
    }

    @Override
    public void doTask() throws Exception {
        // The path is everything after the first seven characters of the URL; the name is
        // everything after its last slash.
        localPath = fileUrl.substring(7);
        int pos = fileUrl.lastIndexOf("/");
        fileName = fileUrl.substring(pos + 1);

        fileMd5 = MD5Util.md5OfFile(new File(localPath));

        if (LantuFileLocationConfig.isThumbnail(resourceId)) {
            mimeType = "image/png";
        } else {
            // May be null when the extension has no known type.
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(Uri.encode(fileUrl)));
        }

        copyToLocalFile();

        // 查询已存在的资源信息
        ResourceInfo existingResource = queryExistingResource();
        if (existingResource != null) {
            notifyResourceInfo(existingResource);
            return;
        }

        // 继续上传未完成的分片
        startChunkedUpload();
    }

    /**
     * Queries the resource id plus one id per chunk and blocks for up to 60 seconds: a 500000-byte
     * file needs ceil(500000 / 204800) = 3 chunks, so id, id@1, id@2 and id@3 are sent. Returns
     * the resource if its status is normal, throws if the request failed with a state code of zero
     * or below, and otherwise returns null, possibly after updating uploadedSize.
     */
    public final ResourceInfo queryExistingResource() {
        final AtomicReference<ResourceInfo> resourceInfoRef = new AtomicReference<>();
        final AtomicReference<RuntimeException> exceptionRef = new AtomicReference<>();
        List<String> resourceIds = new ArrayList<>(1);
        resourceIds.add(resourceId);
        fileSize = new File(localPath).length();
        int chunkCount = (int) Math.ceil((double) fileSize / 204800);
        for (int i = 0; i < chunkCount; i++) {
            resourceIds.add(resourceId + "@" + (i + 1));
        }
        final byte[] lock = new byte[0];
        synchronized (lock) {
            RemoteResourceProtocol.queryResources(context, userUniId, resourceIds, 1, new Consumer<NetResponse>() {
                @Override
                public void accept(NetResponse netResponse) {
                    if (netResponse.isSuccess()) {
                        // 根据返回结果检查上传进度：如果资源id对应的资源已存在则表示上传完成，资源id@i（i为整数）表示第i块分片已上传完成
                        @SuppressWarnings("unchecked")
                        List<ResourceInfo> resourceInfoList = ((QueryResourceResponse) netResponse).getDataInfoList();
                        if (!CollectionUtil.isEmpty(resourceInfoList)) {
                            if (resourceInfoList.get(0).getStatus() == ResourceInfo.STATUS_NORMAL) {
                                resourceInfoRef.set(resourceInfoList.get(0));
                            } else {
                                // Only consecutive normal chunks from index 1 count: if chunks 1
                                // and 2 report 204800 bytes each and chunk 3 is missing,
                                // uploadedSize is 409600.
                                uploadedSize = 0;
                                for (int i = 1; i < resourceInfoList.size(); i++) {
                                    ResourceInfo info = resourceInfoList.get(i);
                                    if (info == null || info.getStatus() != ResourceInfo.STATUS_NORMAL) {
                                        break;
                                    }
                                    uploadedSize += resourceInfoList.get(i).getSize();
                                }
                            }
                        }
                    } else if (netResponse.getStateCode() <= 0) {
                        // A failure with a state code of zero or below counts as a network error;
                        // other failures set neither reference, so doTask() goes on to upload.
                        exceptionRef.set(new RuntimeException("网络异常！"));
                    }
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }
            });
            try {
                lock.wait(60 * 1000);
            } catch (InterruptedException e) {
                ExceptionHandler.getInstance().handleException(e);
            }
        }
        if (exceptionRef.get() != null) {
            throw exceptionRef.get();
        }
        return resourceInfoRef.get();
    }

    public final void copyToLocalFile() {
        File localFile = LantuFileLocationConfig.newInstance().getFileWithType(resourceId, fileName);
        // The copy is skipped when the source already is the target; a failed copy throws out of
        // doTask().
        if (localFile.getAbsolutePath().equals(localPath)) {
            return;
        }
        File srcFile = new File(localPath);
        if (!FileUtil.copyFile(srcFile, localFile)) {
            throw new RuntimeException("复制文件错误！");
        }
    }

    public final void startChunkedUpload() throws Exception {
        File localFile = new File(localPath);
        fileSize = localFile.length();
        try {
            randomAccessFile = new RandomAccessFile(localFile, "r");
            // With uploadedSize 409600, this re-adds ids @1 and @2 and resumes at chunk 3.
            for (int i = 1; i <= uploadedSize / 204800; i++) {
                uploadedChunkIds.add(resourceId + "@" + i);
            }
            uploadChunk(resourceId, uploadedSize / 204800 + 1);
        } catch (IOException e) {
            notifyFailed(e);
        }
    }

    /**
     * Closes the file, then sends all chunk ids with the file MD5, name and MIME type. Success
     * reports the returned resource info, or plain success for any other response type; a network
     * error re-sends the request while retryCount is below five; any other failure ends the task
     * with the server's state description.
     */
    public final void completeUpload(final String resourceId) {
        IoUtils.closeStream(randomAccessFile);
        randomAccessFile = null;
        RemoteResourceProtocol.upSynchResourceComplete(context, userUniId, resourceId, uploadedChunkIds, fileMd5,
                null, null, fileName, mimeType, new Consumer<NetResponse>() {
                    @Override
                    public void accept(NetResponse response) {
                        if(response.isSuccess()){
                            if(response instanceof UpSynchResourceCompleteResponse){
                                UpSynchResourceCompleteResponse res = (UpSynchResourceCompleteResponse) response;
                                notifyResourceInfo(res.getResourceInfo());
                            }else{
                                notifySuccess();
                            }
                        }else if(response.isNetErr()){
                            if (retryCount < 5) {
                                retryCount++;
                                completeUpload(resourceId);
                            } else {
                                notifyFailed(new RuntimeException(response.getStateDesc()));
                            }
                        }else{
                            notifyFailed(new RuntimeException(response.getStateDesc()));
                        }
                    }
                });
    }

    /**
     * Seeks to (chunkNum - 1) * 204800, uploads the bytes read with their MD5 and waits without a
     * time limit for the reply. The chunk that ends exactly at fileSize triggers completion: for a
     * 500000-byte file, chunk 3 starts at 409600, reads 90400 bytes and reaches 500000. Each next
     * chunk and each retry is a recursive call, so stack depth grows with the chunk count.
     */
    public final void uploadChunk(final String resourceId, final int chunkNum) throws Exception {
        randomAccessFile.seek((chunkNum - 1) * 204800);
        int read = randomAccessFile.read(buffer);
        if (read > 0) {
            // A short final chunk is trimmed so the MD5 and the upload cover only the bytes read.
            byte[] data = read == 204800 ? buffer : Arrays.copyOfRange(buffer, 0, read);
            String md5 = MD5Util.md5OfBytes(data);
            final String chunkId = resourceId + "@" + chunkNum;
            final CountDownLatch latch = new CountDownLatch(1);
            final AtomicReference<NetResponse> netResponseRef = new AtomicReference<>();
            RemoteResourceProtocol.upSynchResourcePartition(context, userUniId,
                    chunkId, null, md5, data, new Consumer<NetResponse>() {
                        @Override
                        public void accept(NetResponse response) {
                            netResponseRef.set(response);
                            latch.countDown();
                        }
                    });
            try {
                latch.await();
            } catch (InterruptedException e) {
            }
            if (netResponseRef.get() != null && netResponseRef.get().isSuccess()) {
                uploadedChunkIds.add(chunkId);
                if (fileSize == (chunkNum - 1) * 204800 + read) {
                    completeUpload(resourceId);
                } else {
                    uploadChunk(resourceId, chunkNum + 1);
                }
            } else {
                if (retryCount < 5) {
                    retryCount++;
                    uploadChunk(resourceId, chunkNum);
                } else {
                    if (netResponseRef.get() == null) {
                        notifyFailed(new RuntimeException("网络异常"));
                    } else {
                        notifyFailed(new RuntimeException(netResponseRef.get().getStateDesc()));
                    }
                }
            }
        }
    }
}
