/*
 * Holds a single ImageLoader that is created when the class loads. getInstance() returns that same
 * object on every call, and init() passes the configuration straight to it.
 */
package com.nostra13.universalimageloader.core;

/**
 * Blueprint's own ImageLoader, configured apart from the host's ImageLoader.getInstance() (an
 * ImageLoader takes its configuration only once). It sits in UIL's package to reach ImageLoader's
 * protected constructor.
 */
public class BpImageLoader {

    private static final ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    public static void init(ImageLoaderConfiguration configuration) {
        instance.init(configuration);
    }
}
