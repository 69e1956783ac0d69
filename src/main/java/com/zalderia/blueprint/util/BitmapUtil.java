package com.zalderia.blueprint.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales bitmaps and writes them to files, with failures returned as false instead of thrown.
 */
public class BitmapUtil {

    /**
     * A copy whose longer side is maxSize pixels, keeping the aspect ratio; a bitmap already that
     * small is copied at its own size.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Example: 4000x3000 with maxSize 1000 gives scale 0.25 and 1000x750; the 1 cap stops
        // smaller bitmaps from being enlarged.
        float scale = Math.min(1f, (float) maxSize / Math.max(width, height));
        // The Math.max(1, ...) keeps a very thin side at one pixel: 4000x1 at scale 0.25 would
        // round to 0 and becomes 1.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
    }

    /**
     * Writes the bitmap to the file, creating its directory; failures are reported, not thrown.
     */
    public static boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress reports false when the format cannot be written; flush then still runs and
            // the stream is closed in finally either way.
            boolean result = bitmap.compress(format, quality, out);
            out.flush();
            return result;
        } catch (IOException e) {
            ExceptionHandler.getInstance().handle(e);
            return false;
        } finally {
            IoUtils.closeStream(out);
        }
    }

    public static boolean saveToFile(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        // Quality 100 is the highest JPEG and WEBP quality; PNG is lossless and ignores it.
        return saveBitmap(bitmap, file, format, 100);
    }

    /**
     * Returns the File whatever saveToFile reported, so the result says nothing about whether the
     * write worked.
     */
    public static File saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        File file = new File(path);
        saveToFile(bitmap, file, format);
        return file;
    }
}
