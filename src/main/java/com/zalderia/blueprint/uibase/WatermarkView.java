/*
 * An ImageView whose nested WatermarkDrawable paints a block of text lines as a repeated diagonal
 * watermark. setLines stores the text and drops the cached image. draw then asks renderBitmap for
 * a bitmap of the lines, which is built once and held by a SoftReference until setLines clears it
 * or the garbage collector reclaims it. draw turns that bitmap by -45 degrees and stamps it in
 * rows across the canvas, stepping by the turned bounds less the gap values.
 */
package com.zalderia.blueprint.uibase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalderia.blueprint.util.CollectionUtil;

import java.lang.ref.SoftReference;

public class WatermarkView extends ImageView {
    public WatermarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WatermarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static class WatermarkDrawable extends Drawable {
        public final Context context;
        public final int textColor;
        public final int strokeColor;
        public final float strokeWidth;
        public final float textSize;
        public final float gapX;
        public final float gapY;
        public SoftReference<Bitmap> cachedBitmap;
        public String[] lines;

        public WatermarkDrawable(Context context, int textColor, int strokeColor, int strokeWidth,
                                 int textSize, int gapX, int gapY) {
            this.context = context;
            this.textColor = textColor;
            this.strokeColor = strokeColor;
            this.strokeWidth = strokeWidth;
            this.textSize = textSize;
            this.gapX = gapX;
            this.gapY = gapY;
        }

        public final synchronized Bitmap renderBitmap() {
            // 产生watermark的bitmap
            Bitmap bitmap = cachedBitmap == null ? null : cachedBitmap.get();
            if (bitmap != null) {
                return bitmap;
            }
            Paint paint = new Paint();
            paint.setTextSize(textSize);

            float width = 0;
            for (String line : lines) {
                float lineWidth = paint.measureText(line);
                // The bitmap is as wide as the widest line; lines measuring 120 and 90 px give
                // 120.
                width = lineWidth > width ? lineWidth : width;
            }

            final Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // ascent is negative, so this is the full line height; two lines with ascent -15 and
            // descent 4 give a bitmap 38px tall.
            float singleLineHeight = -fontMetrics.ascent + fontMetrics.descent;
            float height = singleLineHeight * lines.length;

            // Lines that all measure under 1px wide yield no bitmap, and draw then paints nothing.
            if ((int) width <= 0) {
                return null;
            }
            bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
            cachedBitmap = new SoftReference<Bitmap>(bitmap);
            Canvas canvas = new Canvas(bitmap);
            // While a shader is set, the fill takes its colours from the blue-to-red gradient
            // across the bitmap instead of from textColor, whose alpha still applies.
            paint.setShader(new LinearGradient(0, 0, width, height, Color.parseColor("#0033ff"),
                    Color.parseColor("#ff0000"), Shader.TileMode.MIRROR));
            paint.setColor(textColor);
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < lines.length; ++i) {
                canvas.drawText(lines[i], 0, i * singleLineHeight - fontMetrics.ascent, paint);
            }
            // The second pass outlines the same glyphs in strokeColor over the gradient fill;
            // removing the shader lets that colour show.
            paint.setShader(null);
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            for (int i = 0; i < lines.length; ++i) {
                canvas.drawText(lines[i], 0, i * singleLineHeight - fontMetrics.ascent, paint);
            }
            return bitmap;
        }

        public synchronized void setLines(String[] lines) {
            this.lines = lines;
            // Clearing the cache makes the next draw render the new lines; the shared lock keeps
            // this from interleaving with renderBitmap.
            this.cachedBitmap = null;
        }

        @Override
        public void draw(Canvas canvas) {
            if (CollectionUtil.isEmpty(lines)) {
                return;
            }

            final Bitmap bitmap = renderBitmap();
            if (bitmap == null) {
                return;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(-45);// 旋转45度
            final RectF bitmapSize = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF transformedRect = new RectF();
            matrix.mapRect(transformedRect, bitmapSize);
            // Centres the turned bounding box on the canvas origin, so the first stamp covers the
            // top-left corner only in part.
            matrix.postTranslate(-transformedRect.left - transformedRect.width() / 2f,
                    -transformedRect.top - transformedRect.height() / 2f); // 移到原点

            final RectF drawableSize = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
            while (true) {
                matrix.mapRect(transformedRect, bitmapSize);
                if (RectF.intersects(transformedRect, drawableSize)) {
                    // After each stamp that touches the canvas, the matrix moves right by the
                    // turned box width minus gapX; a box 85px wide with gapX 10 steps 75px, so
                    // neighbouring stamps overlap.
                    canvas.drawBitmap(bitmap, matrix, null);
                    // 准备横向移动到右用的matrix
                    matrix.postTranslate(transformedRect.width() - gapX, 0);
                    continue;
                }
                // 换到下一行；跳出循环的条件：换行后rect与drawableSize不再有交集
                matrix.postTranslate(-transformedRect.left - transformedRect.width() / 2f,
                        transformedRect.height() - gapY);
                // The box centre has been moved back to x 0 and down by its height minus gapY; the
                // loop ends at the first row whose leftmost stamp misses the canvas.
                matrix.mapRect(transformedRect, bitmapSize);
                if (!RectF.intersects(transformedRect, drawableSize)) {
                    break;
                }
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
