/*
 * Lets a page pick images from the camera or the album. Each result becomes a stored copy with a
 * thumbnail and EXIF data, and the set is reported as JSON. exec stores the callback and options,
 * asks for camera and location permissions, and then either starts the camera directly or shows a
 * two-choice dialog. The dialog fragment writes chosenType and fromCamera back into this driver
 * before launching capture or the album. onActivityResult wraps the returned URIs and, on an IO
 * thread, compresses, watermarks and thumbnails them before answering on the main thread. Each
 * answer given through the callback field is followed by clearing it.
 */
package com.zalderia.blueprint.capture.driver.impl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.capture.CapuredImageHandler;
import com.zalderia.blueprint.capture.capture.Capture;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.capture.util.ImageCompressUtil;
import com.zalderia.blueprint.framework.R;
import com.zalderia.blueprint.storage.GuidController;
import com.zalderia.blueprint.util.DialogUtil;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.FileUtil;
import com.zalderia.blueprint.util.JsonUtil;
import com.zalderia.blueprint.util.LantuFileLocationConfig;
import com.zalderia.blueprint.util.LogUtil;
import com.zalderia.blueprint.util.OsVersionUtils;
import com.zalderia.blueprint.util.PermissionUtil;
import com.zalderia.blueprint.util.ProgressDialogHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@Deprecated
public class ChooseImageDriver extends AbsDriver implements PermissionUtil.PermissionCallback {
    /**
     * Set by exec and set to null after the first answer given through it, so no second answer
     * reaches the page.
     */
    private DriverCallback callback;
    /**
     * True on the camera path; passed to image processing and reported per image as imgSource 0
     * for camera or 1 for album.
     */
    private boolean fromCamera;
    /**
     * URI returned by Capture.takePhoto; it becomes the single result URI when chosenType is 0.
     */
    private Uri captureUri = null;
    /**
     * 0 for camera, 1 for album and -1 before any choice; onActivityResult reads it to decide
     * where result URIs come from.
     */
    private int chosenType = -1;
    private int maxCount;
    private boolean onlyCamera = false;
    private String compressType;
    private String watermarkMode;
    private String watermarkContent;
    private int thumbnailSize;


    @Override
    public String getSign() {
        return "chooseImage";
    }

    @Override
    public void exec(IPageContext pageContext, JSONObject params, DriverCallback callback) {
        // The chooser and capture need an Activity, so a missing page context fails at once
        // through the passed callback, before it is stored.
        if (pageContext == null || !(pageContext.context() instanceof Activity)) {
            callback.onFailed(null);
            return;
        }
        this.callback = callback;
        // Options are read only when params is given; with null params the option fields keep
        // their current values.
        if (params != null) {
            maxCount = params.optInt("maxCount", 9);
            onlyCamera = params.optBoolean("onlyCamera", false);
            watermarkMode = params.optString("watermarkMode", "No");
            watermarkContent = params.optString("watermarkContent", "No");
            compressType = params.optString("compressType", "Screen");
            thumbnailSize = params.optInt("thumbnailSize", 200);
        }
        // The driver registers for the permission answer before asking; if requestPermissionsFor
        // returns false, the flow resumes in onRequestPermissionResult with code 12001.
        setPermissionCallback(pageContext, this);
        boolean granted = PermissionUtil.requestPermissionsFor(pageContext, 12001, Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        if (!granted) {
            return;
        }
        // All permissions were already held, so the registration is dropped and the chooser is
        // shown straight away.
        removePermissionCallback(pageContext, this);
        Activity activity = (Activity) pageContext.context();
        showChooser(activity);
    }

    /**
     * Launches the camera and keeps the URI it returns; a launch failure is reported and ends the
     * request with the exception message.
     */
    private void startCapture(Activity activity, int capMaxCount) {
        try {
            captureUri = Capture.takePhoto(activity, getVisualName(), capMaxCount);
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
            if (callback != null) {
                callback.onFailed(e.getMessage());
                callback = null;
            }
        }
    }

    private void showChooser(Activity activity) {
        // With onlyCamera the dialog is skipped and the fields are set exactly as if option 0 had
        // been picked in the dialog.
        if (onlyCamera) {
            chosenType = 0;
            fromCamera = true;
            startCapture(activity, maxCount);
        } else {
            // show dialog
            try {
                // Building or committing the dialog transaction relies on a FragmentActivity; an
                // exception here is logged only.
                FragmentTransaction ft = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
                DialogFragment dialog = new ChooseImageDialogFragment(this);
                ft.add(dialog, "chooseImage");
                ft.commit();
            } catch (Exception ex) {
                LogUtil.errorTaggedWithThrowable("BLUEPRINT_DRIVER", "chooseImage", ex);
            }
        }
    }

    @Override
    public boolean onActivityResult(IPageContext pageContext, int requestCode, int resultCode, Intent data) {
        try {
            // Only request codes 11001 and 11002 are handled; returning false leaves any other
            // result to other handlers.
            if (requestCode != 11001 && requestCode != 11002) {
                return false;
            }
            if (resultCode == Activity.RESULT_OK) {
                List<Uri> resultUriList = new ArrayList<Uri>();
                // With chosenType -1 the list stays empty, and the pipeline then succeeds with
                // three empty arrays.
                if (chosenType == 0) {
                    resultUriList.add(captureUri);
                } else if (chosenType == 1) {
                    ArrayList<String> pathList = (ArrayList<String>) data.getSerializableExtra("outputList");
                    for (String path : pathList) {
                        resultUriList.add(FileUtil.path2Uri(path));
                    }
                }
                // A cancelable progress dialog covers the background work and is dismissed on both
                // success and error.
                final ProgressDialogHelper progressDialog = new ProgressDialogHelper(pageContext.context());
                progressDialog.setCancelable(true);
                progressDialog.show();
                // Target directory for processed images; CompressWatermarkAction copies any result
                // lying outside it into it.
                File imageDir = LantuFileLocationConfig.newInstance().getFileDir();
                // Steps run per URI in order on an IO thread: wrap in ImageInfo, compress and
                // watermark, then make the thumbnail. toList().toSingle() gathers every image in
                // source order, so the page gets one answer on the main thread. An exception in
                // any step ends the stream in onError.
                Observable.from(resultUriList).subscribeOn(Schedulers.io()).map(new
                        UriToImageInfo()).doOnNext(new CompressWatermarkAction(pageContext.
                        context(), fromCamera, compressType, watermarkMode, watermarkContent, imageDir))
                        .doOnNext
                                (new MakeThumbnailAction(thumbnailSize)).toList().toSingle().observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new SingleSubscriber<List<ImageInfo>>() {
                            @Override
                            public void onSuccess(List<ImageInfo> imageInfoList) {
                                progressDialog.dismiss();
                                JSONArray localIds = new JSONArray();
                                JSONArray thumbnailUrls = new JSONArray();
                                JSONArray images = new JSONArray();
                                for (ImageInfo imageInfo : imageInfoList) {
                                    // localIds, thumbnailUrls and images share indexes, one entry
                                    // per image, with file URLs passed through fileUrl2HttpUrl.
                                    localIds.put(FileUtil.fileUrl2HttpUrl(imageInfo.uri.toString()));
                                    thumbnailUrls.put(FileUtil.fileUrl2HttpUrl(imageInfo.thumbnailUri.toString()));
                                    Map<String,Object> exifInfo = imageInfo.exifInfo;
                                    // CompressWatermarkAction already set imgSource; it is written
                                    // again here from the driver's fromCamera value at delivery
                                    // time.
                                    exifInfo.put("imgSource", fromCamera ? 0 : 1);
                                    images.put(JsonUtil.toJsonObjectFrom(exifInfo));
                                }
                                JSONObject res = new JSONObject();
                                JsonUtil.putOptValue(res, "localIds",localIds);
                                JsonUtil.putOptValue(res, "images",images);
                                JsonUtil.putOptValue(res, "thumbnailUrls",thumbnailUrls);
                                if (callback != null) {
                                    callback.onSuccess(res);
                                    callback = null;
                                }
                            }
                            @Override
                            public void onError(Throwable error) {
                                ExceptionHandler.getInstance().handle(error);
                                progressDialog.dismiss();
                                if (callback != null) {
                                    callback.onFailed("图片压缩水印处理失败!");
                                    callback = null;
                                }
                            }
                        });
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (callback != null) {
                    callback.onCanceled();
                    callback = null;
                }
            }
        } catch (Exception ex) {
            if (callback != null) {
                callback.onFailed(ex.getMessage());
                callback = null;
            }
        }
        // Returns true for both handled codes, whatever the result code was.
        return true;
    }


    @Override
    public void onRequestPermissionResult(IPageContext pageContext, int permsRequestCode, int[] grantResults) {
        // Only the request started in exec is handled, and the registration is removed whether or
        // not permission was granted.
        if (permsRequestCode == 12001) {
            removePermissionCallback(pageContext, this);
            Activity activity = (Activity) pageContext.context();
            if (PermissionUtil.allGranted(grantResults)) {
                showChooser(activity);
            } else {
                // A refusal shows an alert and fails the request without a message.
                DialogUtil.showAlert(activity, activity.getString(R.string.bp_no_take_photo_permission), null);
                if (callback != null) {
                    callback.onFailed(null);
                    callback = null;
                }
            }
        }
    }

    /**
     * Runs each image through CapuredImageHandler and makes sure the result lies under outputDir.
     * It then fills the ImageInfo with its final URI, file, guid and EXIF map. Its settings are
     * copied from the driver when the pipeline is built.
     */
    private static class CompressWatermarkAction implements Action1<ImageInfo> {

        private Context context;
        private boolean fromCamera;
        private String compressType;
        private String watermarkMode;
        private String watermarkContent;
        private File outputDir;

        public CompressWatermarkAction(Context context, boolean fromCamera, String compressType, String
                watermarkMode, String watermarkContent, File outputDir) {
            this.context = context;
            this.fromCamera = fromCamera;
            this.compressType = compressType;
            this.watermarkMode = watermarkMode;
            this.watermarkContent = watermarkContent;
            this.outputDir = outputDir;
        }

        @Override
        public void call(ImageInfo imageInfo) {
            // The URI returned by process is then treated as a local file through its path.
            Uri tmpUri = new CapuredImageHandler().process(fromCamera, context, imageInfo
                    .uri, compressType, watermarkMode, watermarkContent);
            File resultFile = new File(tmpUri.getPath());
            // A file already in outputDir keeps the guid read from it; otherwise a new guid is
            // made and the file is copied to a location built from that guid.
            String tmpguid = LantuFileLocationConfig.newInstance().getGuidOfFile(resultFile);
            try {
                if (!FileUtil.isInDir(outputDir, resultFile)) {
                    tmpguid = GuidController.newGuid();
                    File outputFile = LantuFileLocationConfig.newInstance().newLocationOfImage(tmpUri, tmpguid);
                    // If newLocationOfImage gives null, the processed file is used where it is but
                    // still gets the new guid.
                    if (outputFile != null) {
                        FileUtil.copyFile(context, tmpUri, outputFile);
                        tmpUri = Uri.fromFile(outputFile);
                        resultFile = outputFile;
                    }
                }
            } catch (Exception e) {
                // The error is reported, and rethrowing it ends the stream in the subscriber's
                // onError, which fails the request.
                ExceptionHandler.getInstance().handle(e);
                // rethrows the error as an unchecked exception
                Exceptions.propagate(e);
            }
            imageInfo.uri = tmpUri;
            // EXIF is read from the final file, and size is that file's length in bytes after
            // processing and any copy.
            imageInfo.exifInfo = readExifInfo(resultFile);
            imageInfo.exifInfo.put("imgSource", fromCamera ? 0 : 1);
            imageInfo.file = resultFile;
            imageInfo.exifInfo.put("size",resultFile.length());
            imageInfo.guid = tmpguid;
        }

        /**
         * Returns an empty map for a null or non-file argument, or when the ExifInterface cannot
         * be opened, because the IOException is only reported.
         */
        private Map<String, Object> readExifInfo(File file) {
            HashMap<String,Object> result = new HashMap<>();
            if (file == null || !file.isFile()) {
                return result;
            } else {
                try {
                    String path = file.getCanonicalPath();
                    ExifInterface exifInterface = new ExifInterface(path);
                    // Altitude falls back to 0 when absent, while latitude and longitude are added
                    // only when getLatLong finds both.
                    result.put("altitude",exifInterface.getAltitude(0));
                    float[] latlong = new float[2];
                    if (exifInterface.getLatLong(latlong)) {
                        result.put("latitude",latlong[0]);
                        result.put("longitude",latlong[1]);
                    }
                    result.put("DateTime",exifInterface.getAttribute("DateTime"));
                    // DateTimeDigitized and DateTimeOriginal are read only when OsVersionUtils
                    // reports at least M or N; attributes that are absent may go into the map as
                    // null values.
                    if (OsVersionUtils.isAtLeastM()) {
                        result.put("DateTimeDigitized", exifInterface.getAttribute("DateTimeDigitized"));
                    }
                    if (OsVersionUtils.isAtLeastN()) {
                        result.put("DateTimeOriginal", exifInterface.getAttribute("DateTimeOriginal"));
                    }
                    result.put("GPSDateStamp",exifInterface.getAttribute("GPSDateStamp"));
                    result.put("GPSTimeStamp",exifInterface.getAttribute("GPSTimeStamp"));
                    result.put("Make",exifInterface.getAttribute("Make"));
                    result.put("Model",exifInterface.getAttribute("Model"));
                } catch (IOException e) {
                    ExceptionHandler.getInstance().handle(e);
                }
            }
            return result;
        }
    }

    /**
     * First pipeline step: wraps a URI in a new ImageInfo with only uri set.
     */
    private static class UriToImageInfo implements Func1<Uri, ImageInfo> {

        @Override
        public ImageInfo call(Uri uri) {
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.uri = uri;
            return imageInfo;
        }
    }

    /**
     * Must run after CompressWatermarkAction, because it needs the guid and file that step sets to
     * place and build the thumbnail.
     */
    private static class MakeThumbnailAction implements Action1<ImageInfo> {

        private int thumbnailSize;
        public MakeThumbnailAction(int thumbailSize) {
            this.thumbnailSize = thumbailSize;
        }


        @Override
        public void call(ImageInfo imageInfo) {
            File thumbnailFile = LantuFileLocationConfig.newInstance().getThumbnailFile(imageInfo.guid, thumbnailSize);
            ImageCompressUtil.compressImage(imageInfo.file, thumbnailFile, thumbnailSize);
            imageInfo.thumbnailUri = Uri.fromFile(thumbnailFile);
        }
    }

    /**
     * Holds the driver in a field instead of arguments; a fragment recreated through the empty
     * constructor has a null driver, which onClick and onCancel both check.
     */
    @SuppressLint("ValidFragment")
    private static class ChooseImageDialogFragment extends DialogFragment {
        private ChooseImageDriver driver;
        public ChooseImageDialogFragment() { }
        public ChooseImageDialogFragment(ChooseImageDriver driver) {  this.driver = driver;  }
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Lets the user cancel the dialog; onCancel then reports onCanceled.
            setCancelable(true);
        }
        @Override
        public void onCancel(DialogInterface dialog) {
            if (driver != null && driver.callback != null) {
                driver.callback.onCanceled();
                driver.callback = null;
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Item order fixes the which values in onClick: 0 takes a photo and 1 opens the album.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.bp_textview_alert_dialog,
                    new String[]{
                            getActivity().getString(R.string.bp_take_photo),
                            getActivity().getString(R.string.bp_choose_from_album)});
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    if (driver == null) {
                        return;
                    }
                    switch (which) {
                        case 0:
                            // chosenType and fromCamera are set before launching so that
                            // onActivityResult can read them when the result returns.
                            driver.chosenType = which;
                            driver.fromCamera = true;
                            driver.startCapture(getActivity(), driver.maxCount);
                            break;
                        case 1:
                            driver.chosenType = which;
                            driver.fromCamera = false;
                            try {
                                Capture.chooseFromAlbum(getActivity(), driver.getVisualName(), driver.maxCount);
                            } catch (Exception ex) {
                                // A failure to open the album is reported and ends the request
                                // with the exception message.
                                ExceptionHandler.getInstance().handle(ex);
                                if (driver.callback != null) {
                                    driver.callback.onFailed(ex.getMessage());
                                    driver.callback = null;
                                }
                            }
                            break;
                    }
                }
            });
            return builder.create();
        }
    }

    /**
     * Mutable record handed along the pipeline; each step fills more fields, and thumbnailUri is
     * set last.
     */
    private static class ImageInfo {
        Uri uri;
        Uri thumbnailUri;
        Map<String,Object> exifInfo;
        String guid;
        File file;
    }
}
