// Stand-in for HMS Scan Kit (com.huawei.hms:scan, served only by Huawei's repository): only the two calls
// cn.torrorio.hms.ScanUtil makes. zxing builds the QR bitmap; the scanner is ScanKitActivity, which
// answers like Scan Kit's own screen.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.common.BitMatrix;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.huawei.hms.ml.scan.HmsScanBase;

import java.util.EnumMap;
import java.util.Map;

public class ScanUtil {

    /**
     * Starts the scanning screen; the result comes back to activity's onActivityResult under
     * requestCode, with an HmsScan in the "SCAN_RESULT" extra.
     */
    public static void startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        // The options are ignored here, unlike Scan Kit, whose scan looks only for the code types
        // they name.
        activity.startActivityForResult(new Intent(activity, ScanKitActivity.class), requestCode);
    }

    /**
     * Builds a black-on-white code bitmap of width x height; only QR codes are supported.
     */
    public static Bitmap buildBitmap(String content, int type, int width, int height, HmsBuildBitmapOption options)
            throws WriterException {
        // Any type but QR fails here, unlike Scan Kit, which also builds barcode formats besides
        // QR codes.
        if (type != HmsScanBase.QRCODE_SCAN_TYPE) {
            throw new WriterException("unsupported scan type " + type);
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, options == null ? 1 : options.bitmapMargin);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (com.google.zxing.WriterException | IllegalArgumentException e) {
            throw new WriterException(e);
        }
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, matrix.getWidth(), 0, 0, matrix.getWidth(), matrix.getHeight());
        return bitmap;
    }
}
