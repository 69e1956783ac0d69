/*
 * Rx action that fills in a VideoFullInfo whose uri is already set. Duration and mime type come
 * from VideoUtil metadata, and width, height and bitrate come from a MediaMetadataRetriever on the
 * same uri. A new guid is assigned last.
 */
package com.zalderia.blueprint.capture.operator;

import android.media.MediaMetadataRetriever;

import com.zalderia.blueprint.capture.model.VideoFullInfo;
import com.zalderia.blueprint.storage.GuidController;
import com.zalderia.blueprint.util.ContextUtil;
import com.zalderia.blueprint.util.VideoUtil;

import java.util.Map;

import rx.functions.Action1;

public class GetVideoInfoAction implements Action1<VideoFullInfo> {

    @Override
    public void call(VideoFullInfo videoFullInfo) {
        Map<String, Object> metadata = VideoUtil.getVideoMetadata(videoFullInfo.uri.toString());
        // The casts expect a Long duration and a String mime type in the map; a missing duration
        // throws on unboxing.
        videoFullInfo.duration = (long) metadata.get(VideoUtil.durationKey);
        videoFullInfo.mimeType = (String) metadata.get(VideoUtil.mimeTypeKey);
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        metadataRetriever.setDataSource(ContextUtil.getContext(), videoFullInfo.uri);
        // extractMetadata returns strings, so parseInt throws NumberFormatException when a value
        // is absent (null) or not numeric. That exception ends the call.
        videoFullInfo.width = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        videoFullInfo.height = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        videoFullInfo.bitrate = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
        // CopyToLtResAction and BuildVideoThumbnailAction later use this guid to name their
        // output.
        videoFullInfo.guid = GuidController.newGuid();
    }
}
