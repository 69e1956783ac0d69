/*
 * Stamps text onto a bitmap and saves the result as PNG. applyWatermark picks the style from the
 * type string: "Edge" for a caption at the bottom-left, or "Full" for text drawn by
 * WatermarkView's drawable. It copies an immutable bitmap first so a Canvas can draw on it, and
 * saveWithWatermark runs it and writes the result.
 */
package com.zalderia.blueprint.capture.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.zalderia.blueprint.uibase.WatermarkView;
import com.zalderia.blueprint.util.BitmapUtil;

import java.io.File;

public class WaterMarkUtil {

  /**
   * 加水印后的文件保存
   * @param bitmap 待加水印的bitmap
   * @param saveUri 存储路径
   * @param watermarkStr 水印字符串
   * @param watermarkType 水印类型 Edge角标，Full水印，No不加水印
   */
  public void saveWithWatermark(Context ctx, Bitmap bitmap, Uri saveUri, String watermarkStr, String watermarkType) {
    Bitmap watermarkImage = bitmap;
    if (!TextUtils.isEmpty(watermarkStr)) {
      // 创建可编辑图片，作为水印图片
      watermarkImage = applyWatermark(ctx, bitmap, watermarkStr, watermarkType);
    }
    try {
      // 保存图片
      BitmapUtil.saveToFile(watermarkImage, new File(saveUri.getPath()), Bitmap.CompressFormat.PNG);
    } finally {
      // The recycled bitmap is the caller's own whenever no copy was made (empty text, type No, or
      // an input that is already mutable), so the caller must not use it after saving.
      if (watermarkImage != null) {
        watermarkImage.recycle();
      }
    }
  }

  /**
   * 在图片上添加文字水印
   */
  public final Bitmap drawEdgeWatermark(Context ctx, Bitmap watermarkImage, String watermarkStr) {
    Canvas cvs = new Canvas(watermarkImage);

    cvs.drawBitmap(watermarkImage, 0, 0, null);// 在 0，0坐标开始画入src

    if (watermarkStr != null) {
      //计算水印字体大小
      int textHeight = watermarkImage.getHeight() / 50;
      textHeight = textHeight > 10 ? textHeight : 10;
      int shadowLen = textHeight / 10;

      Typeface textFont = Typeface.create("宋体", Typeface.BOLD);
      TextPaint tp = new TextPaint();
      // 设置字体颜色
      tp.setColor(0xFFFFFFFF);
      //设置其他样式
      tp.setTypeface(textFont);
      tp.setTextSize(textHeight);
      tp.setShadowLayer(shadowLen, shadowLen, shadowLen, Color.GRAY);
      tp.setFakeBoldText(true);

      // Wrapped to the image width, then moved 10 px in from the left and bottom edges so the last
      // line sits just above the bottom.
      StaticLayout layout = new StaticLayout(watermarkStr, tp, watermarkImage.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
      cvs.translate(10, watermarkImage.getHeight() - layout.getHeight() - 10);
      layout.draw(cvs);
    }

    cvs.save();
    cvs.restore();

    return watermarkImage;
  }

  public final Bitmap drawFullWatermark(Context ctx, Bitmap watermarkImage, String watermarkStr) {
    // 添加水印
    int textHeight = watermarkImage.getHeight() / 20;
    textHeight = textHeight > 10 ? textHeight : 10;
    WatermarkView.WatermarkDrawable wtd = new WatermarkView.WatermarkDrawable(ctx, Color.argb(15, 0, 0, 0), Color.argb(25, 255, 255, 255), 3, textHeight, 30, 30);
    // Each newline-separated part becomes its own line.
    wtd.setLines(watermarkStr.split("\n"));
    Canvas mCanvas = new Canvas(watermarkImage);
    wtd.draw(mCanvas);
    return watermarkImage;
  }

  public final Bitmap applyWatermark(Context ctx, Bitmap bitmap, String watermarkStr, String watermarkType) {
    if (bitmap == null) {
      return null;
    }

    if ("No".equals(watermarkType) || TextUtils.isEmpty(watermarkStr)) {
      return bitmap;
    }

    Bitmap watermarkImage = bitmap;
    // 在拷贝的图片上添加水印
    if (!bitmap.isMutable()) {
      watermarkImage = bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
    if ("Edge".equals(watermarkType)) {
      return drawEdgeWatermark(ctx, watermarkImage, watermarkStr);
    } else if ("Full".equals(watermarkType)) {
      return drawFullWatermark(ctx, watermarkImage, watermarkStr);
    }
    // Type matching is exact and case-sensitive; any other type returns the bitmap, possibly a
    // copy, without a mark.
    return watermarkImage;
  }
}
