/*
 * Holds four text-scale levels and one process-wide current level, reached through a single shared
 * instance. The current level is picked once, at construction, as the first level whose factor is
 * at least 1.0, and no method here changes it.
 */
package com.zalderia.blueprint.uibase;

import android.content.Context;

import com.zalderia.blueprint.framework.R;

public final class ScaleTextSizeUtil {
    public static final ScaleTextSizeUtil INSTANCE = new ScaleTextSizeUtil();
    public final ScaleInfo[] scaleInfos;
    public ScaleInfo currentScale;

    public ScaleTextSizeUtil() {
        scaleInfos = new ScaleInfo[]{
                ScaleInfo.SMALL,
                ScaleInfo.NORMAL,
                ScaleInfo.LARGE,
                ScaleInfo.XLARGE,
        };
        // scaleInfos must be filled before this call, because detectDefaultScale iterates over it.
        currentScale = detectDefaultScale();
    }

    public static ScaleTextSizeUtil getInstance() {
        return INSTANCE;
    }

    public ScaleInfo detectDefaultScale() {
        ScaleInfo result = ScaleInfo.NORMAL;

        for (ScaleInfo info : scaleInfos) {
            // Scanning SMALL (0.8) and then NORMAL (1.0), NORMAL is the first match, so the
            // default is NORMAL.
            if (Float.compare(info.getAdd(), 1.0f) == 0 || info.getAdd() > 1.0f) {
                result = info;
                break;
            }
        }

        return result;
    }

    public ScaleInfo getScaleInfo() {
        return currentScale;
    }

    public enum ScaleInfo {

        SMALL(R.string.bp_scale_textsize_discription_small, 0.8f),
        NORMAL(R.string.bp_scale_textsize_discription_normal, 1.0f),
        LARGE(R.string.bp_scale_textsize_discription_large, 1.1f),
        XLARGE(R.string.bp_scale_textsize_discription_xlarge, 1.3f);

        public final int descriptionRes;
        public final float scale;

        private ScaleInfo(int descriptionRes, float scale) {
            this.descriptionRes = descriptionRes;
            this.scale = scale;
        }

        public float compute(float baseSize) {
            return baseSize * scale;
        }

        /**
         * The context is not used; the result equals compute(float), for example 20px × 1.3 = 26px
         * for XLARGE.
         */
        public float compute(Context context, float baseSize) {
            return baseSize * scale;
        }

        public float getAdd() {
            return scale;
        }

        public int getDescription() {
            return descriptionRes;
        }
    }
}
