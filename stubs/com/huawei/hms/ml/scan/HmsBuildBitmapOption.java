// Stand-in for HMS Scan Kit (com.huawei.hms:scan, served only by Huawei's repository): the options of
// ScanUtil.buildBitmap that cn.torrorio.hms.ScanUtil sets (the margin).
package com.huawei.hms.ml.scan;

public class HmsBuildBitmapOption {

    public final int bitmapMargin;

    HmsBuildBitmapOption(int bitmapMargin) {
        this.bitmapMargin = bitmapMargin;
    }

    public static class Creator {
        private int bitmapMargin = 1;

        public Creator setBitmapMargin(int margin) {
            this.bitmapMargin = margin;
            return this;
        }

        public HmsBuildBitmapOption create() {
            return new HmsBuildBitmapOption(bitmapMargin);
        }
    }
}
