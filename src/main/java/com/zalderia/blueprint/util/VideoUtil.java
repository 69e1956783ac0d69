/*
 * Opens a system picker for videos and reads metadata and first-frame thumbnails through
 * MediaMetadataRetriever. getVideoMetadata normalises the URI with UriUtil and returns a map keyed
 * by durationKey and mimeTypeKey. The thumbnail methods scale the frame with BitmapUtil, save it
 * as a PNG to a file chosen by LantuFileLocationConfig, and return that file's URI string, or null
 * when no frame is returned. Retrievers are released through release, which passes IOException to
 * ExceptionHandler.
 */
package com.zalderia.blueprint.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import com.zalderia.blueprint.storage.GuidController;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class VideoUtil {


    /**
     * These keys are public and not final, so reassigning them changes the keys that
     * getVideoMetadata writes.
     */
    public static String durationKey = "duration";
    public static String mimeTypeKey = "mimeType";

    /**
     * release() declares IOException from API 29; a failure to release is only reported.
     */
    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }

    public static void startVideoPicker(Activity act){
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The picked video comes back to the activity's onActivityResult under this request code,
        // which the caller must match.
        act.startActivityForResult(intent, 11023);
    }

    public static Map<String, Object> getVideoMetadata(String videoUri){

        videoUri = UriUtil.normalizeUri(videoUri);

        Map<String, Object> metadata = new HashMap<String, Object>();
        // An input that normalises to an empty string yields an empty map without touching the
        // retriever.
        if(TextUtils.isEmpty(videoUri)){
            return metadata;
        }

        if(videoUri.startsWith("content://media/external/video/media/167380/ORIGINAL/NONE/301927284")){

        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(ContextUtil.getContext(), Uri.parse(videoUri));

            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);

            // The duration stays 0 when the value is missing or unparsable; otherwise milliseconds
            // are truncated to seconds, for example "65432" gives 65.
            long durationInSeconds = 0l;

            try{
                durationInSeconds = Long.parseLong(durationStr) / 1000;
            }catch (Throwable ignore){}

            metadata.put(durationKey , durationInSeconds);
            metadata.put(mimeTypeKey, mimeType);
        }finally {
            release(retriever);
        }

        return metadata;
    }





    /**
     * @param attachmentId 用于缓存缩略图。
     */
    public static String createThumbnailFromUri(Uri localUri, int thumbnailSize, String attachmentId){

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(ContextUtil.getContext(), localUri);

        // Asks for the frame at time 0 microseconds; a null result leaves the method returning
        // null.
        Bitmap frame = retriever.getFrameAtTime(0);

        String thumbnailUri = null;
        if(frame != null){
            Bitmap bm = BitmapUtil.scaleBitmap(frame, thumbnailSize);
            // The source frame is recycled right after scaling, and the scaled bitmap is recycled
            // once it has been saved.
            frame.recycle();

            // cache thumbnail in local device.
            File thumbnailFile =  LantuFileLocationConfig.newInstance().getThumbnailFile(attachmentId, thumbnailSize);
            BitmapUtil.saveBitmap(bm, thumbnailFile, Bitmap.CompressFormat.PNG, 100);
            bm.recycle();
            // Returns a file URI string of the cached thumbnail whose name depends on attachmentId
            // and thumbnailSize.
            thumbnailUri = Uri.fromFile(thumbnailFile).toString();
        }
        release(retriever);
        return thumbnailUri;
    }

    public static String createThumbnailFromPath(String absPath, int thumbnailSize){

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(absPath);

        // The file's guid serves as the cache id; when none exists, a fresh GUID is used, so each
        // call for such a file produces a new thumbnail file.
        String attachmentId = LantuFileLocationConfig.newInstance().getGuidOfFile(new File(absPath));

        if(TextUtils.isEmpty(attachmentId)){
            attachmentId = GuidController.newGuid();
        }

        Bitmap frame = retriever.getFrameAtTime(0);

        String thumbnailUri = null;
        if(frame != null){
            Bitmap bm = BitmapUtil.scaleBitmap(frame, thumbnailSize);
            frame.recycle();
            String fileName = attachmentId + "_" + thumbnailSize;

            File thumbnailFile =  LantuFileLocationConfig.newInstance().getThumbnailFile(attachmentId, thumbnailSize);
            BitmapUtil.saveBitmap(bm, thumbnailFile, Bitmap.CompressFormat.PNG, 100);
            bm.recycle();
            thumbnailUri = Uri.fromFile(thumbnailFile).toString();
        }
        release(retriever);
        return thumbnailUri;

    }

}
