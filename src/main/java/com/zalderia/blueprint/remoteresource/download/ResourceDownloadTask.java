/*
 * Downloads a file by resource id: prepare() first asks the server for the resource's metadata,
 * then feeds its URL, size and MD5 into the inherited HTTP download before handing over to
 * HttpDownloadTask.prepare(). queryResourceInfo() turns the asynchronous query callback into a
 * blocking result with a lock and a wait of up to 60 seconds, and throws DownloadFailedException
 * when no usable answer arrives.
 */
package com.zalderia.blueprint.remoteresource.download;

import android.text.TextUtils;

import com.zalderia.blueprint.net.message.core.protocol.NetResponse;
import com.zalderia.blueprint.remoteresource.model.ResourceInfo;
import com.zalderia.blueprint.remoteresource.protocol.RemoteResourceProtocol;
import com.zalderia.blueprint.remoteresource.protocol.model.QueryResourceResponse;
import com.zalderia.blueprint.util.CollectionUtil;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.LantuFileLocationConfig;
import com.zalderia.blueprint.util.inter.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 通过资源id下载文件
 *
 */
public class ResourceDownloadTask extends HttpDownloadTask {
    public String resourceId;
    public String userUniId;

    /**
     * The resource id doubles as the id given to the parent; localPath may be null, and prepare()
     * then chooses one.
     */
    public ResourceDownloadTask(String context, String userUniId,
                                String resourceId, String localPath) {
        super(context, resourceId);
        this.resourceId = resourceId;
        this.userUniId = userUniId;
        setFilePath(localPath);
    }

    @Override
    public void prepare() {
        ResourceInfo info = queryResourceInfo();
        setUrl(info.getFilePath());
        setTotalLength(info.getSize());
        setMd5(info.getMd5());
        // A path from the constructor wins; otherwise the file goes under the configured location
        // for this resource id, named after the server's file name.
        if (filePath == null) {
            setFilePath(LantuFileLocationConfig.newInstance().getFileWithType(resourceId, info.getFileName()).getAbsolutePath());
        }

        super.prepare();
    }

    public ResourceInfo queryResourceInfo() {
        List<String> resourceIds = new ArrayList<String>();
        resourceIds.add(resourceId);
        final AtomicReference<NetResponse> responseRef = new AtomicReference<NetResponse>();
        final byte[] lock = new byte[0];
        // The query is sent while holding the lock, so a callback on another thread can notify
        // only after wait() releases it, and the signal is not lost.
        synchronized (lock) {
            RemoteResourceProtocol.queryResources(resource, userUniId, resourceIds, 1, new Consumer<NetResponse>() {
                @Override
                public void accept(NetResponse netResponse) {
                    responseRef.set(netResponse);
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }
            });

            try {
                // On a 60-second timeout or an interrupt, responseRef stays null and the method
                // throws a network error below.
                lock.wait(60 * 1000);
            } catch (InterruptedException e) {
                ExceptionHandler.getInstance().handleException(e);
            }
        }
        NetResponse response = responseRef.get();
        if (response == null) {
            throw new DownloadFailedException("网络异常");
        }
        if (response.isSuccess()) {
            QueryResourceResponse queryResourceResponse = (QueryResourceResponse) response;
            // Only the first entry counts, and only if it has a non-empty file path; otherwise the
            // server's state description becomes the exception message.
            if (!CollectionUtil.isEmpty(queryResourceResponse.getDataInfoList())) {
                ResourceInfo info = (ResourceInfo) queryResourceResponse.getDataInfoList().get(0);
                if (!TextUtils.isEmpty(info.getFilePath())) {
                    return info;
                }
            }
        }
        throw new DownloadFailedException(response.getStateDesc());
    }
}
