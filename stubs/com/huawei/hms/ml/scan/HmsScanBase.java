// Stand-in for HMS Scan Kit (com.huawei.hms:scan, served only by Huawei's repository): the scan type
// constant cn.torrorio.hms.ScanUtil uses.
package com.huawei.hms.ml.scan;

public class HmsScanBase {

    public static final int QRCODE_SCAN_TYPE = 1;
}
