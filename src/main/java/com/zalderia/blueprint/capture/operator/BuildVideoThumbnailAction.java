/*
 * Rx action that sets thumbnailUrl on a VideoFullInfo. It builds the thumbnail from the video's
 * uri at the size given to the constructor.
 */
package com.zalderia.blueprint.capture.operator;

import com.zalderia.blueprint.capture.model.VideoFullInfo;
import com.zalderia.blueprint.util.VideoUtil;

import rx.functions.Action1;

public class BuildVideoThumbnailAction implements Action1<VideoFullInfo> {

    public int thumbnailSize;

    public BuildVideoThumbnailAction(int size) {
        this.thumbnailSize = size;
    }

    @Override
    public void call(VideoFullInfo videoFullInfo) {
        // The uri and guid must already be set; the guid is handed to VideoUtil along with the uri
        // and size.
        videoFullInfo.thumbnailUrl = VideoUtil.createThumbnailFromUri(videoFullInfo.uri, thumbnailSize, videoFullInfo.guid);
    }
}
