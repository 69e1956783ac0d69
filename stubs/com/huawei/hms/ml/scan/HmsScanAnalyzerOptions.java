// Stand-in for HMS Scan Kit (com.huawei.hms:scan, served only by Huawei's repository): the scan options
// cn.torrorio.hms.ScanUtil hands to ScanUtil.startScan (the code types to look for).
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {

    public final int scanTypes;

    HmsScanAnalyzerOptions(int scanTypes) {
        this.scanTypes = scanTypes;
    }

    public static class Creator {
        private int scanTypes;

        public Creator setHmsScanTypes(int type) {
            this.scanTypes = type;
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(scanTypes);
        }
    }
}
