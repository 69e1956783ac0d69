/*
 * A static entry point that sends each capture request to a per-feature handler, usually by
 * starting another screen for a result. Most handler fields have default instances. The location
 * and sendWX handlers are installed through setters, and the message, share and order handlers
 * have no initializer. checkSupported turns a null handler into HostNotSupportException. Most
 * methods that launch a screen first store the caller's param in pendingParam and clear it again
 * if launching throws.
 */
package com.zalderia.blueprint.capture.capture;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.zalderia.blueprint.capture.driver.exception.BpCaptureException;
import com.zalderia.blueprint.capture.model.BpLocation;
import com.zalderia.blueprint.host.HostNotSupportException;
import com.zalderia.blueprint.util.LogUtil;
import com.zalderia.blueprint.util.ThreadUtil;
import com.zalderia.blueprint.util.inter.Callback;

import java.util.List;

import org.json.JSONObject;

public class Capture {

    /**
     * The fields are public and non-final, so any handler can be replaced at run time. Fields with
     * no initializer start as null.
     */
    public static INFCCapture nfcCapture = new DefaultNFCCapture();

    public static IBluetoothCapture bluetoothCapture = new DefaultBluetoothCapture();

    public static DefaultWifiCapture wifiCapture = new DefaultWifiCapture();

    public static ITransferMessage transferMessageCapture;
    
    public static ITransferOrderCapture transferOrderCapture;

    public static IShareMessageCapture shareMessageCapture;
    
    public static DefaultHandWriteCapture handWriteCapture = new DefaultHandWriteCapture();

    public static DefaultImageCapture imageCapture = new DefaultImageCapture();

    public static DefaultVideoCapture videoCapture = new DefaultVideoCapture();

    public static DefaultAudioCapture audioCapture = new DefaultAudioCapture();

    public static DefaultFileCapture fileCapture = new DefaultFileCapture();

    public static DefaultPickContactsCapture pickContactsCapture = new DefaultPickContactsCapture();

    public static DefaultDateCapture dateCapture = new DefaultDateCapture();

    public static ILocationCapture locationCapture;

    public static ISendWXCapture sendWXCapture;

    /**
     * There is one slot for all capture types, so starting a second capture before the first
     * returns overwrites the first one's param.
     */
    public static String pendingParam;

    /**
     * This list includes the request codes used below for location (11005), hand writing (11011),
     * audio (11014), image preview (11016) and file picking (11017).
     */
    public static int[] requestCodes = { 11001, 11002, 11003, 11004, 11005, 11008, 11006, 11009, 11011, 11013, 11014,
            11015, 11012, 11016, 11017, 11018, 11019 };


    /**
     * A null handler means the host installed nothing for that feature.
     */
    public static void checkSupported(Object object) throws HostNotSupportException {
        if (object == null) {
            throw new HostNotSupportException();
        }
    }

    public static List<String> captureBluetooth(Activity activity, List<String> deviceNames) throws Exception {
        checkSupported(bluetoothCapture);
        // The calling thread is blocked for the whole scan. No param is set here, so clearing on
        // failure only drops a param that an earlier capture left behind.
        try {
            return bluetoothCapture.captureBluetooth(activity, deviceNames);
        } catch (Exception e) {
            clearPendingParam();
            throw e;
        }
    }

    public static String captureWifi(Activity activity) throws Exception {
        checkSupported(wifiCapture);
        try {
            return wifiCapture.getWifiInfo(activity);
        } catch (Exception e) {
            clearPendingParam();
            throw e;
        }
    }

    public static void captureAudio(Activity activity, String param, String[] audioFilePaths, boolean isEditable) throws BpCaptureException, HostNotSupportException {
        // Passes a maxCount of 0 to the recording screen unchanged.
        captureAudioWithMaxCount(activity, param, audioFilePaths, isEditable, 0);
    }
    
    public static void captureAudioWithMaxCount(Activity activity, String param, String[] audioFilePaths, boolean isEditable, int maxCount) throws BpCaptureException, HostNotSupportException {
        checkSupported(audioCapture);
        // The param is stored before the screen is launched, and it is cleared in the catch below
        // if launching throws.
        setPendingParam(param);
        try {
            audioCapture.startRecordVoice(activity, 11014, audioFilePaths, isEditable, maxCount);
        } catch (Exception e) {
            clearPendingParam();
            throw e;
        }
    }

    public static void captureFile(Activity activity, String param) throws BpCaptureException {
        setPendingParam(param);
        try {
            // The file picker is started under request code 11017.
            fileCapture.pickFile(activity, 11017);
        } catch (Exception e) {
            clearPendingParam();
            throw e;
        }
    }

    public static void selectLocation(Activity activity, String param, JSONObject currentLocation) throws Exception {
        checkSupported(locationCapture);
        setPendingParam(param);
        try {
            locationCapture.selectLocation(activity, 11005, currentLocation);
        } catch (Exception e) {
            clearPendingParam();
            throw e;
        }
    }

    public static BpLocation getLocation(Activity activity) throws Exception {
        checkSupported(locationCapture);
        BpLocation loc = locationCapture.getLocation(activity);
        // Logs the location's string form under the BLUEPRINT tag before returning it.
        LogUtil.debugTagged("BLUEPRINT","capture---getlocation---"+loc);
        return loc;
    }

    public static BpLocation getAltitude() throws Exception {
        checkSupported(locationCapture);
        return locationCapture.getAltitude();
    }

    public static boolean sendWX(Context context, int orgId, int scene, String title, String description, String imageFile, String fileUrl) throws Exception {
        checkSupported(sendWXCapture);
        return sendWXCapture.sendWX(context, orgId, scene, title, description, imageFile, fileUrl);
    }

    public static void displayLocation(Activity activity, String param, double longitude, double latitude) throws Exception {
        checkSupported(locationCapture);
        setPendingParam(param);
        try {
            locationCapture.displayLocation(activity, longitude, latitude);
        } catch (Exception e) {
            clearPendingParam();
            throw e;
        }
    }

    public static void captureImage(Activity activity, String param, String[] paths, int pos, boolean canDelete) throws HostNotSupportException {
        setPendingParam(param);
        imageCapture.startPhotoPreview(activity, paths, pos, canDelete, 11016);
    }

    public static void previewVideo(Activity activity, Uri videoUri) {
        // There is no checkSupported call and no pending param here. If no player app exists, the
        // handler shows its own toast and rethrows.
        videoCapture.playVideo(activity, videoUri);
    }

    public static void captureHandWrite(Activity activity, String param, String watermarkMode, String watermarkContent, int maxStars) throws Exception {
        checkSupported(handWriteCapture);
        setPendingParam(param);
        try {
            handWriteCapture.startHandWrite(activity, 11011, watermarkMode, watermarkContent, maxStars);
        } catch (Exception e) {
            clearPendingParam();
            throw e;
        }
    }

    public static void pickDate(final Activity activity, final int type, final long time, final long min, final long max, final Callback<Long> callback) {
        // The picker is a dialog (DefaultDateCapture.pickDate is @UiThread), while drivers run on worker threads.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dateCapture.pickDate(activity, type, time, min, max, callback);
            }
        });
    }

    /**
     * User cards are the host's; BpHost offers no card screen, so no host supports this.
     */
    public static void openUserCard(Context context, String userId) throws HostNotSupportException {
        throw new HostNotSupportException();
    }

    public static void setPendingParam(String param) {
        pendingParam = param;
    }

    /**
     * Called when a launch fails, so no stale param remains after that failure.
     */
    public static void clearPendingParam() {
        pendingParam = null;
    }

    public static void setSendWXCapture(ISendWXCapture weixin) {
        sendWXCapture = weixin;
    }

    public static void setLocationCapture(ILocationCapture location) {
        locationCapture = location;
    }

    public static void shareMessage(Context context, JSONObject jsonObj) throws Exception {
        checkSupported(shareMessageCapture);
        // The share handler receives request code 11021.
        shareMessageCapture.shareMessage(context, jsonObj, 11021);
    }

    public static void transferMessage(Activity activity, JSONObject jsonObj) throws HostNotSupportException {
        checkSupported(transferMessageCapture);
        transferMessageCapture.transferMessage(activity, jsonObj);
    }

    public static void transferOrders(Context context, JSONObject jsonObj) throws Exception {
        checkSupported(transferOrderCapture);
        // The order handler receives request code 11020.
        transferOrderCapture.transferOrders(context, 11020, jsonObj);
    }
    
    
}
