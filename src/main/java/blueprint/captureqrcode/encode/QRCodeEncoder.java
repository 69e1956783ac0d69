/*
 * Turns a string into a square black-on-white Bitmap through ZXing's MultiFormatWriter. encode
 * fixes the format to QR_CODE and the requested size to 100. encodeWithFormat adds a UTF-8
 * character-set hint when getCharacterSet finds a character above 0xFF. It then renders the
 * resulting BitMatrix into ARGB pixels and copies them into a new bitmap. Null contents, or a
 * format the writer rejects, give null.
 */
package blueprint.captureqrcode.encode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public final class QRCodeEncoder {

  public QRCodeEncoder() {
  }
  /**
   * 生成二维码
   */
  public static Bitmap encode(String contents) throws WriterException {
    return encodeWithFormat(contents, BarcodeFormat.QR_CODE, 100);
  }
  /**
   * 生成二维码
   */
  public static Bitmap encodeWithFormat(String contents, BarcodeFormat format, int size) throws WriterException {
    if (contents == null) {
      return null;
    }

    // Hints stay null for text that fits ISO-8859-1, which leaves the writer's default character
    // set in place.
    Map<EncodeHintType,Object> hints = null;
    String encoding = getCharacterSet(contents);
    if (encoding != null) {
      hints = new EnumMap<>(EncodeHintType.class);
      hints.put(EncodeHintType.CHARACTER_SET, encoding);
    }
    BitMatrix result;
    try {
      result = new MultiFormatWriter().encode(contents, format, size, size, hints);
    } catch (IllegalArgumentException iae) {
// Unsupported format
      return null;
    }
    int width = result.getWidth();
    int height = result.getHeight();
    // The buffer is row-major: pixel (x, y) sits at y * width + x, so a 100x100 matrix needs 10000
    // entries. Set modules become opaque black and unset ones opaque white.
    int[] pixels = new int[width * height];
    for (int y = 0; y < height; y++) {
      int offset = y * width;
      for (int x = 0; x < width; x++) {
        pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
      }
    }
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    return bitmap;
  }
  /**
   * @param contents String whose charset we need to examine
   * @return name of an encoding that the string contains, if it includes
   *  any characters outside ISO-8859-1, or null otherwise
   */
  public static String getCharacterSet(CharSequence contents) {
    // Very crude at the moment
    for (int i = 0; i < contents.length(); i++) {
      // A char above 0xFF cannot be represented in ISO-8859-1, so the first such char is enough to
      // choose UTF-8.
      if (contents.charAt(i) > 0xFF) {
        return "UTF-8";
      }
    }
    return null;
  }

}
