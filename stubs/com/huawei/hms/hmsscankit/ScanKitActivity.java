// Stand-in for HMS Scan Kit's scanning screen (com.huawei.hms:scan, served only by Huawei's repository): the
// camera and decoding are the app's zxing CaptureActivity; the answer is packed as Scan Kit packs it, an
// HmsScan under "SCAN_RESULT".
package com.huawei.hms.hmsscankit;

import android.content.Intent;

import blueprint.captureqrcode.CaptureActivity;

import com.huawei.hms.ml.scan.HmsScan;

public class ScanKitActivity extends CaptureActivity {

    @Override
    public void handleDecode(String text) {
        Intent data = new Intent();
        data.putExtra("SCAN_RESULT", new HmsScan(text));
        setResult(RESULT_OK, data);
        finish();
    }
}
