/*
 * Wraps the WeChat OpenSDK for payments and sharing through one shared IWXAPI held in this
 * singleton. registerApp must run first: it reads the wx_key meta-data, stores it as appId, then
 * creates and registers the api. Until then, sendPay and sendMediaMessage return false and
 * createApi returns null. shareMessage maps a numeric type to a text, image or web page media
 * object and hands it to sendMediaMessage. That method adds the title, description and a thumbnail
 * JPEG shrunk toward 32000 bytes, picks the scene and sends the request.
 */
package blueprint.capturewx

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.Log

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.ByteArrayOutputStream

object WXSender {
    /**
     * Builds a PayReq from the given fields plus the appId stored by registerApp and reports
     * whether the api accepted it. With no api yet it returns false without sending anything.
     */
    fun sendPay(
        partnerId: String?, prepayId: String?,
        nonceStr: String?, timeStamp: String?, sign: String?, packageValue: String?
    ): Boolean {
        val req = PayReq()
        req.appId = appId
        req.partnerId = partnerId
        req.prepayId = prepayId
        req.packageValue = packageValue
        req.nonceStr = nonceStr
        req.timeStamp = timeStamp
        req.sign = sign
        return api?.sendReq(req) ?: false
    }

    /**
     * Bitmap 压缩为 JPEG, 按需释放 bmp.
     *
     * @param bmp 需要压缩的 bitmap
     * @param needRecycle 压缩后是否释放 bmp?
     * @param quality JPEG 质量
     */
    fun compressToJpeg(bmp: Bitmap, needRecycle: Boolean, quality: Int): ByteArray {
        val outputStream = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
        // Recycling comes only after compress has read the pixels; sendMediaMessage passes false
        // so it can re-encode the same bitmap at lower quality.
        if (needRecycle) {
            bmp.recycle()
        }
        // The stream is in memory, so the bytes are copied out before closing and stay valid
        // afterwards.
        val result = outputStream.toByteArray()
        try {
            outputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    fun createApi(context: Activity): IWXAPI? {
        // Null until registerApp has stored an appId; otherwise it creates a separate api bound to
        // the given Activity and leaves the shared one untouched.
        return appId?.let { WXAPIFactory.createWXAPI(context, it, true) }
    }

    var api: IWXAPI? = null
        private set

    /**
     * If the api is set here before registerApp runs, registerApp skips its work and appId stays
     * null.
     */
    fun setApi(api: IWXAPI?) {
        this.api = api
    }

    private var appId: String? = null

    /**
     * 请在manifest中配置wx_key
     */
    fun readWxKey(context: Context): String? {
        var result: String? = null
        try {
            // A NameNotFoundException is caught and leaves the result null, and a null key makes
            // registerApp do nothing.
            val ai =
                context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            result = ai.metaData.getString("wx_key")
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return result
    }

    fun registerApp(context: Context) {

        // Only the first call that finds a key creates and registers the api; later calls return
        // at once.
        if (api == null) {
            val key = readWxKey(context)
            if (key != null) {
                appId = key
                setApi(WXAPIFactory.createWXAPI(context, key, true))
                api!!.registerApp(appId)
            }
        }
    }

    /**
     * @param pic_text_content 文本消息为文本, 图片消息为图片路径, 网页消息为网页地址
     */
    fun shareMessage(
        scene: Int,
        type: Int,
        title: String,
        des: String,
        thumb: String,
        pic_text_content: String?
    ): Boolean {
        var media: WXMediaMessage.IMediaObject? = null
        // Types other than 1, 2 and 5 leave media null, so the method logs a warning and returns
        // false.
        when (type) {
            1 -> { // text message
                val obj = WXTextObject()
                obj.text = pic_text_content
                media = obj
            }
            2 -> { // img message
                media = WXImageObject().also {
                    it.setImagePath(pic_text_content)
                }
            }
            5 -> { // web page message
                media = WXWebpageObject().also {
                    it.webpageUrl = pic_text_content
                }
            }
        }
        if (media != null) {
            return sendMediaMessage(scene, title, des, thumb, media)
        } else {
            Log.w("BLUEPRINT", "微信分享,参数错误,蓝图暂不支持该消息类型")
        }
        return false
    }

    fun sendMediaMessage(
        scene: Int,
        title: String?,
        des: String?,
        thumb: String?,
        media: WXMediaMessage.IMediaObject?
    ): Boolean {
        val msg = WXMediaMessage()
        msg.mediaObject = media
        if (!TextUtils.isEmpty(title)) {
            msg.title = title
        }
        if (!TextUtils.isEmpty(des)) {
            msg.description = des
        }
        if (!TextUtils.isEmpty(thumb)) { // thumb img has path
            val options = BitmapFactory.Options()
            // The first decode only measures the file, so the sample size can be chosen before any
            // pixels are loaded.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(thumb, options)
            // The sample size is the larger of height/150 and width/150. For a 1200x900 image,
            // max(6, 8) = 8 gives a 150x112 decode. Images under 150 px give 0, which
            // BitmapFactory treats as 1.
            options.inSampleSize = Math.max(options.outHeight / 150, options.outWidth / 150)
            options.inJustDecodeBounds = false
            val bmp: Bitmap? = BitmapFactory.decodeFile(thumb, options)
            // check for thumb
            if (bmp != null) {
                var quality = 100
                var result = compressToJpeg(bmp, false, quality)
                // Quality steps 100, 90, and so on down to 0 until the JPEG is at most 32000
                // bytes. At 0 the loop stops even if the data is still larger.
                while (result.size > 32000 && quality > 0) {
                    quality = quality - 10
                    result = compressToJpeg(bmp, false, quality)
                }
                // Recycled here because compressToJpeg was told not to, which keeps the bitmap
                // alive across the retries.
                bmp.recycle()
                msg.thumbData = result
            }
        }
        val req = SendMessageToWX.Req()
        // The current time in milliseconds serves as the transaction id.
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg
        // Scene 1 means timeline and 2 means favorite; every other value, 0 included, sends to a
        // chat session.
        when (scene) {
            1 -> { // timeline
                req.scene = SendMessageToWX.Req.WXSceneTimeline
            }
            2 -> { // favorite
                req.scene = SendMessageToWX.Req.WXSceneFavorite
            }
            else -> req.scene = SendMessageToWX.Req.WXSceneSession
        }
        // False when no api is registered; otherwise the api's own result.
        return api?.sendReq(req) ?: false
    }
}
