/*
 * Rx mapper that logs the full info as JSON at debug level and converts it with toVideoInfo. A
 * null input gives null.
 */
package com.zalderia.blueprint.capture.operator;

import com.zalderia.blueprint.capture.model.VideoFullInfo;
import com.zalderia.blueprint.capture.model.VideoInfo;
import com.zalderia.blueprint.util.JsonUtil;
import com.zalderia.blueprint.util.LogUtil;

import rx.functions.Func1;

public class MapToVideoInfo implements Func1<VideoFullInfo, VideoInfo> {

    @Override
    public VideoInfo call(VideoFullInfo videoFullInfo) {
        LogUtil.debugTagged("BLUEPRINT", JsonUtil.toJsonString(videoFullInfo));
        // The log runs before this null check, so it is also written for null input.
        if (videoFullInfo != null) {
            return videoFullInfo.toVideoInfo();
        }
        return null;
    }
}
