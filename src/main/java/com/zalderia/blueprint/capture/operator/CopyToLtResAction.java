/*
 * Rx action that transcodes a VideoFullInfo's source uri into a local video file named by its
 * guid. It records that file's uri string in url and its byte length in processedSize. The file
 * extension comes from the mime type, and the bitrate is capped only for high-bitrate sources.
 * Failures are logged and rethrown.
 */
package com.zalderia.blueprint.capture.operator;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.zalderia.blueprint.capture.model.VideoFullInfo;
import com.zalderia.blueprint.util.ContextUtil;
import com.zalderia.blueprint.util.FileUtil;
import com.zalderia.blueprint.util.LantuFileLocationConfig;
import com.zalderia.blueprint.util.LogUtil;
import com.hw.videoprocessor.VideoProcessor;

import java.io.File;

import rx.exceptions.Exceptions;
import rx.functions.Action1;

public class CopyToLtResAction implements Action1<VideoFullInfo> {
    @Override
    public void call(VideoFullInfo videoFullInfo) {
        try {

            String guid = videoFullInfo.guid;

            MimeTypeMap typeMap = MimeTypeMap.getSingleton();
            String extFromType = typeMap.getExtensionFromMimeType(videoFullInfo.mimeType);
            // A mime type with no known extension, or a null one, falls back to "mp4".
            if (TextUtils.isEmpty(extFromType)) {
                extFromType = "mp4";
            }
            File videoFile = LantuFileLocationConfig.newInstance().getVideoFileByExt(guid, extFromType);
            // url is set before processing, so it already names the output file even if processing
            // then fails.
            videoFullInfo.url = FileUtil.path2UriString(videoFile);

            VideoProcessor.Processor processor = VideoProcessor.processor(ContextUtil.getContext())
                    .input(videoFullInfo.uri)
                    .output(videoFile.getAbsolutePath());
            // Example: a 10,000,000 bit/s source exceeds 8,388,608 (8 × 1024 × 1024) and is
            // re-encoded at that rate. A 5,000,000 bit/s source gets no bitrate setting.
            if (videoFullInfo.bitrate > 1024 * 1024 * 8) {  // 比特率大于8Mbps才压缩
                processor.bitrate(1024 * 1024 * 8); // 转码成8Mbps。
            }
            processor.process();
            videoFullInfo.processedSize = videoFile.length();
        } catch (Exception e) {
            LogUtil.errorTaggedWithThrowable("BLUEPRINT_DRIVER", "chooseVideo", e);
            // Exceptions.propagate rethrows the error, wrapping a checked exception in a
            // RuntimeException, so the Rx stream reports it as an error.
            Exceptions.propagate(e);
        }

    }
}
