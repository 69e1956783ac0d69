/*
 * Shrinks a photo file: compressImage reads only the bounds, picks a sample factor from them,
 * decodes at that factor, rotates by the EXIF orientation tag and writes the result as PNG. Each
 * helper also works alone, passing null or zero results through instead of throwing.
 */
package com.zalderia.blueprint.capture.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <p>
 * Description: Image compression utility
 */
public class ImageCompressUtil {

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Example: a 4000x3000 image with a 1000x1000 target gives ratios 3 and 4; the smaller, 3,
        // is used, decoding at about 1333x1000 so neither side falls well below the target.
        if (height > reqHeight || width > reqWidth) {

            // Calculated the sample width and height using the closest integer value
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Take the smaller of the two ratios
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    public static int readExifRotation(String file) {
        int degree = 0;
        try {
            ExifInterface orientation = new ExifInterface(file);
            int ori = orientation.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are mapped; flipped or transposed orientations, a
            // missing tag and a read error all give 0.
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }

        } catch (IOException e) {
            ExceptionHandler.getInstance().handleException(e);
        }
        return degree;
    }

    public static Bitmap rotateBitmap(Bitmap bmp, int angle) {
        if (bmp == null) {
            return null;
        }
        // Multiples of 360, including 0, return the same Bitmap instance; otherwise a new filtered
        // bitmap is created and the source is not recycled.
        if (angle % 360 == 0) {
            return bmp;
        }
        int x = bmp.getWidth();
        int y = bmp.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bmp, 0, 0, x, y, matrix, true);
    }

    public static void saveBitmap(Bitmap bitmap, File f) throws IOException {
        if (bitmap == null || f == null) {
            return;
        }
        BufferedOutputStream outStream = null;
        try {
            outStream = new BufferedOutputStream(new FileOutputStream(f));
            // The stream is closed in finally even if compress fails, and an IOException goes to
            // the caller.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, outStream);
            outStream.flush();
        } finally {
            IoUtils.closeStream(outStream);
        }
    }

    public static boolean compressImage(final File sourceFile, final File targetFile, int targetSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight and allocates no pixels; the second
        // uses the computed sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourceFile.getAbsolutePath(), options);
        options.inSampleSize = calculateInSampleSize(options, targetSize, targetSize);
        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(sourceFile.getAbsolutePath(), options);

        int degree = readExifRotation(sourceFile.getAbsolutePath());

        Bitmap rotatedBitmap = rotateBitmap(bitmap, degree);

        // A null here means the source could not be decoded.
        if (rotatedBitmap == null) {
            return false;
        }
        try {
            saveBitmap(rotatedBitmap, targetFile);
            return true;
        } catch (IOException e) {
            ExceptionHandler.getInstance().handleException(e);
            return false;
        }
    }

}
