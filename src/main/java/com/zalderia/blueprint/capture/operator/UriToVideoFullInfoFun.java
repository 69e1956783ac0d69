/*
 * Rx mapper that starts a VideoFullInfo holding only the given uri. Its other fields keep their
 * defaults until later actions fill them.
 */
package com.zalderia.blueprint.capture.operator;

import android.net.Uri;

import com.zalderia.blueprint.capture.model.VideoFullInfo;

import rx.functions.Func1;

public class UriToVideoFullInfoFun implements Func1<Uri, VideoFullInfo> {

    @Override
    public VideoFullInfo call(Uri uri) {
        VideoFullInfo videoFullInfo = new VideoFullInfo();
        videoFullInfo.uri = uri;
        return videoFullInfo;
    }
}
