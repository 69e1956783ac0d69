/*
 * Every method first passes the url through toImageUri and then calls the shared ImageLoader, so
 * file paths and uris are handled alike. The engine keeps no state of its own and is used through
 * its single instance.
 */
package com.zalderia.blueprint.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Image loading for PictureSelector's gallery and preview, done by Universal Image Loader (which the
 * application initialises). Grid and folder thumbnails are decoded at 160 x 160.
 */
public class GlideEngine implements ImageEngine {

    public static final GlideEngine instance = new GlideEngine();

    public static GlideEngine getInstance() {
        return instance;
    }

    /**
     * PictureSelector hands plain file paths or content:// uris; Universal Image Loader needs a
     * scheme for files.
     */
    public static String toImageUri(String url) {
        if (url != null && url.startsWith("/")) {
            return "file://" + url;
        }
        return url;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        // No target size is given here, unlike the 160 x 160 thumbnails further down.
        ImageLoader.getInstance().displayImage(toImageUri(url), imageView);
    }

    /**
     * Long images are shown in the plain ImageView too; the callback hides the loading view once
     * the image is in (or failed).
     */
    @Override
    public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView,
                          final OnImageCompleteCallback callback) {
        // The views are switched before the load starts, so long images never use the subsampling
        // view.
        longImageView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        // onShowLoading is called before displayImage so that the listener's hide call always
        // comes after it.
        callback.onShowLoading();
        ImageLoader.getInstance().displayImage(toImageUri(url), imageView, new SimpleImageLoadingListener() {
            // Only completion and failure hide the loading view; the listener's other events keep
            // their empty defaults.
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                callback.onHideLoading();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                callback.onHideLoading();
            }
        });
    }

    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(toImageUri(url), imageView, new ImageSize(160, 160));
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(toImageUri(url), imageView, new ImageSize(160, 160));
    }
}
