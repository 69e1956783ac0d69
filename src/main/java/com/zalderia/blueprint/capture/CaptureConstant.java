/*
 * Collects the integer request codes and the string option values used by the capture features.
 * Activity request codes are 11000 plus a small offset, and permission request codes are 12000
 * plus an offset. Each range's END constant lies 100 above its base, so a code can be placed in
 * its range by checking that it is above BASE and below END. The compression and watermark
 * settings are plain strings. The compression "No" and the watermark mode "No" share the same
 * text, so a value alone does not show which setting it belongs to.
 */
package com.zalderia.blueprint.capture;

import com.zalderia.blueprint.util.WithoutProguard;

/**
 * Only compile-time constants live here, and Java copies such values into every class that reads
 * them, so after changing one, all users must be recompiled.
 */
@WithoutProguard
final public class CaptureConstant {

    /** 请求码的基数, 该基数可以用于判断消息是否若蓝图模块发出的 **/
    public final static int REQUESTC_CODE_BASE = 11000;

    /** 请求码 基数 拍照 **/
    public final static int REQUEST_CODE_CAPTURE_IMAGE_FROM_CAMERA = REQUESTC_CODE_BASE + 1;

    /** 请求码 基数 从图库选择照片 **/
    public final static int REQUEST_CODE_CAPTURE_IMAGE_FROM_GALLERY = REQUESTC_CODE_BASE + 2;

    /** 请求码 基数 扫描二维码**/
    public final static int REQUEST_CODE_SCAN_QR_CODE = REQUESTC_CODE_BASE + 3;

    /** 请求码 基数 生成二维码**/
    public final static int REQUEST_CODE_CREATE_QR_CODE = REQUESTC_CODE_BASE + 4;

    /** 请求码 基数 位置 **/
    public final static int REQUEST_CODE_SELECTION_LOCATION = REQUESTC_CODE_BASE + 5;

    /** 请求码 基数 获取位置 **/
    public final static int REQUEST_CODE_GET_LOCATION = REQUESTC_CODE_BASE + 6;

    /** 请求码 基数 显示当前位置 **/
    public final static int REQUEST_CODE_DISPLAY_LOCATION = REQUESTC_CODE_BASE + 7;

    /** 请求码 基数  NFC**/
    public final static int REQUEST_CODE_NFC = REQUESTC_CODE_BASE + 8;

    /** 请求码 基数 Bluetooth**/
    public final static int REQUEST_CODE_BLUETOOTH = REQUESTC_CODE_BASE + 9;

    /** 请求码 基数 页面跳转**/
    public final static int REQUEST_CODE_PAGE_JUMP = REQUESTC_CODE_BASE + 10;

    /** 请求码 基数手写**/
    public final static int REQUEST_CODE_HAND_WRITE = REQUESTC_CODE_BASE + 11;

    /** 请求码 基数选择用户**/
    public final static int REQUEST_CODE_SELECT_USER = REQUESTC_CODE_BASE + 12;

    /** 请求码 基数 视频**/
    public final static int REQUEST_CODE_VIDEO = REQUESTC_CODE_BASE + 13;

    /** 请求码 音频**/
    public final static int REQUEST_CODE_AUDIO = REQUESTC_CODE_BASE + 14;

    /** 请求码 选择联系人**/
    public final static int REQUEST_CODE_PICK_CONTACTS = REQUESTC_CODE_BASE + 15;

    /** 请求码 照片预览界面**/
    public final static int REQUEST_CODE_PHOTO_PREVIEW = REQUESTC_CODE_BASE + 16;

    /** 请求码 选择文件**/
    public final static int REQUEST_CODE_PICK_FILE = REQUESTC_CODE_BASE + 17;

    /** 请求码 语音预览界面**/
    public final static int REQUEST_CODE_AUDIO_PREVIEW = REQUESTC_CODE_BASE + 18;

    /**
     * Resolves to 11019; the offsets run 1 to 19 in order up to here.
     */
    public final static int REQUEST_CODE_VIDEO_PREVIEW = REQUESTC_CODE_BASE + 19;

    /**
     * Offset 21 (11021) skips 20, which REQUEST_CODE_CAPTURE_TRANSFER_ORDERS takes further down,
     * so the used offsets stay gapless from 1 to 23.
     */
    public final static int REQUEST_CODE_SHARE_MESSAGE = REQUESTC_CODE_BASE + 21;

    /**
     * Resolves to 11022, separate from REQUEST_CODE_PHOTO_PREVIEW at 11016, so the two codes never
     * collide.
     */
    public final static int REQUEST_CODE_PHOTO_PREVIEW2 = REQUESTC_CODE_BASE + 22;

    /**
     * Resolves to 11023, the highest offset in use, leaving 24 to 99 free below REQUESTC_CODE_END.
     */
    public final static int REQUEST_CODE_SELECT_VIDEO = REQUESTC_CODE_BASE + 23;

    /**
     * Declared out of order, but it fills offset 20 (11020). A new code must pick an offset not
     * yet taken, since duplicates would make two requests indistinguishable.
     */
    public final static int REQUEST_CODE_CAPTURE_TRANSFER_ORDERS = REQUESTC_CODE_BASE + 20;

    /** 请求码扩展基数**/
    public final static int REQUESTC_CODE_END = REQUESTC_CODE_BASE + 100;

    /** 请求码 权限基数**/
    public final static int REQUEST_CODE_PERMISSION_BASE = 12000;

    /** 请求码 打开相机权限 **/
    public final static int REQUEST_CODE_PERMISSION_CAMERA = REQUEST_CODE_PERMISSION_BASE + 1;

    /** 请求码 打开麦克风权限 **/
    public final static int REQUEST_CODE_PERMISSION_AUDIO = REQUEST_CODE_PERMISSION_BASE + 2;

    /** 请求码 打开 二维码权限 **/
    public final static int REQUEST_CODE_PERMISSION_QRCODE = REQUEST_CODE_PERMISSION_BASE + 3;

    /** 请求码 打开 视频 **/
    public final static int REQUEST_CODE_PERMISSION_VIDEO = REQUEST_CODE_PERMISSION_BASE + 4;

    /** 请求码 打开 蓝牙 **/
    public final static int REQUEST_CODE_PERMISSION_BLUETOOTH = REQUEST_CODE_PERMISSION_BASE + 5;

    /** 请求码 打开 GPS **/
    public final static int REQUEST_CODE_PERMISSION_GET_LOCATION = REQUEST_CODE_PERMISSION_BASE + 6;

    /** 请求码 打开 海拔 **/
    public final static int REQUEST_CODE_PERMISSION_GET_ALTITUDE = REQUEST_CODE_PERMISSION_BASE + 7;

    /** 请求码 查看I树上的经纬度 **/
    public final static int REQUEST_CODE_PERMISSION_DISPLAY_LOCATION = REQUEST_CODE_PERMISSION_BASE + 8;

    /** 请求码 选择要导航的位置 **/
    public final static int REQUEST_CODE_PERMISSION_SELECT_LOCATION = REQUEST_CODE_PERMISSION_BASE + 9;

    /** 安装APK权限 **/
    public final static int REQUEST_CODE_PERMISSION_INSTALL_APK = REQUEST_CODE_PERMISSION_BASE + 10;

    /**请求码扩展基数**/
    public final static int REQUEST_CODE_PERMISSION_END = REQUEST_CODE_PERMISSION_BASE + 100;

    // 压缩方式:不压缩
    public final static String COMPRESS_TYPE_NO = "No";

    // 压缩方式:屏幕分辨率的四分之一
    public final static String COMPRESS_TYPE_QUARTER = "Quarter";

    // 压缩方式:屏幕分辨率
    public final static String COMPRESS_TYPE_SCREEN = "Screen";

    // 压缩方式:屏幕分辨率的十六分之一
    public final static String COMPRESS_TYPE_SIXTEENTH = "Sixteenth";

    // 水印内容类型：时间和地址
    public final static String WATERMARK_CONTENT_TIME_ADDRESS = "TimeAddress";

    // 水印内容类型：人员信息
    public final static String WATERMARK_CONTENT_USER_INFO = "UserInfo";

    // 水印内容类型：人员信息和时间
    public final static String WATERMARK_CONTENT_ALL = "All";

    // 水印模式：无
    public final static String WATERMARK_MODE_NO = "No";

    // 水印位置：全部铺满
    public final static String WATERMARK_MODE_FULL = "Full";

    // 水印位置：顶部、中间和底部
    public final static String WATERMARK_MODE_EDGE = "Edge";

}
