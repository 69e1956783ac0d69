/*
 * Thin helpers over HMS Scan Kit. startScan opens the kit's default scanning Activity under a
 * caller-chosen request code, and parseResult pulls the decoded text out of the returned Intent.
 * buildQrBitmap encodes text into a 400-pixel square QR code with a margin of 3.
 */
package cn.torrorio.hms

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap

import com.huawei.hms.hmsscankit.WriterException
import com.huawei.hms.ml.scan.HmsBuildBitmapOption
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import com.huawei.hms.ml.scan.HmsScanBase

object ScanUtil {
    fun parseResult(data: Intent): String? { // 从返回的data参数中解析出扫码结果字符串
        val obj: HmsScan? =
            data.getParcelableExtra("SCAN_RESULT")
        // Null when the Intent carries no scan result extra.
        return obj?.originalValue
    }

    /**
     * 生成二维码图片(size == 400)
     * @param content 二维码图片对应的文本内容
     * @return Bitmap
     */
    fun buildQrBitmap(content: String): Bitmap? {
        val size = 400
        var bitmap: Bitmap? = null
        val options =
            HmsBuildBitmapOption.Creator().setBitmapMargin(3)
                .create()
        try { // 根据自定义生成参数创建二维码图片
            // An encoding failure is caught silently, and the method then returns null instead of
            // a bitmap.
            bitmap = com.huawei.hms.hmsscankit.ScanUtil.buildBitmap(
                content, HmsScanBase.QRCODE_SCAN_TYPE,
                size, size, options
            )
        } catch (e: WriterException) {
        }
        return bitmap
    }

    /**
     * 调用scan-kit默认界面，开始扫码
     * @param activity 启动扫码的 Activity
     * @param scanRequestCode result requestCode
     */
    fun startScan(activity: Activity, scanRequestCode: Int) { // 1_使用定义好的 HmsScanAnalyzerOptions创建扫码参数
        val options =
            HmsScanAnalyzerOptions.Creator().setHmsScanTypes(0).create()
        // 2_调用 startScan 接口启动扫码Activity
        com.huawei.hms.hmsscankit.ScanUtil.startScan(activity, scanRequestCode, options)
    }
}
