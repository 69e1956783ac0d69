/*
 * The screen is a SurfaceView, and a MultiFormatReader that looks only for QR codes is set up
 * once. The camera starts as soon as a surface exists, either at once in onResume or later in
 * surfaceCreated. Frames are then asked for one at a time with a one-shot preview callback. A
 * frame that does not decode asks for the next one, and the first decoded text returns the result
 * and closes the screen. onPause releases the camera, and openCamera being null marks that no
 * camera is held.
 */
package blueprint.captureqrcode;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import blueprint.captureqrcode.camera.open.OpenCamera;
import blueprint.captureqrcode.camera.open.OpenCameraInterface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zalderia.blueprint.capture.capture.IQrcodeCapture;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码扫描：全屏相机预览，逐帧用 zxing 解码，解出的文本放在 IQrcodeCapture.KEY_DATA 里返回。
 * Without a camera the screen closes at once with RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

  public static final String TAG = CaptureActivity.class.getSimpleName();

  public SurfaceView surfaceView;
  public OpenCamera openCamera;
  /**
   * True between surfaceCreated and surfaceDestroyed; onResume uses it to choose between starting
   * now and waiting for the surface.
   */
  public boolean hasSurface;
  /**
   * One reader serves every frame; its QR-only hints are set once in onCreate and the per-frame
   * state is reset after each decode.
   */
  public final MultiFormatReader reader = new MultiFormatReader();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    surfaceView = new SurfaceView(this);
    setContentView(surfaceView);
    Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
    reader.setHints(hints);
    // The default result, so a back press or a failed camera start returns RESULT_CANCELED.
    setResult(RESULT_CANCELED);
  }

  @Override
  public void onResume() {
    super.onResume();
    if (hasSurface) {
      startCamera(surfaceView.getHolder());
    } else {
      surfaceView.getHolder().addCallback(this);
    }
  }

  @Override
  public void onPause() {
    // The camera is released before the base pause runs, so it is free for other apps while this
    // screen is hidden.
    stopCamera();
    super.onPause();
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // The guard keeps a second surfaceCreated from starting the camera twice.
    if (!hasSurface) {
      hasSurface = true;
      startCamera(holder);
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    hasSurface = false;
  }

  public final void startCamera(SurfaceHolder holder) {
    // Calling this while a camera is already held does nothing.
    if (openCamera != null) {
      return;
    }
    openCamera = OpenCameraInterface.open(-1);
    // A null from OpenCameraInterface.open closes the screen with the default canceled result.
    if (openCamera == null) {
      finish();
      return;
    }
    try {
      openCamera.getCamera().setPreviewDisplay(holder);
      openCamera.getCamera().startPreview();
      // A one-shot callback delivers only the next frame, so a frame is never decoded while
      // another is still being decoded; onPreviewFrame asks again after each failure.
      openCamera.getCamera().setOneShotPreviewCallback(this);
    } catch (IOException e) {
      Log.w(TAG, e);
      finish();
    }
  }

  public final void stopCamera() {
    if (openCamera == null) {
      return;
    }
    // The callback is cleared before the preview stops and the camera is released, so no frame
    // arrives for a released camera.
    openCamera.getCamera().setOneShotPreviewCallback(null);
    openCamera.getCamera().stopPreview();
    openCamera.getCamera().release();
    openCamera = null;
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    Camera.Size size = camera.getParameters().getPreviewSize();
    // The frame is used whole, from (0, 0) at the full preview size and without mirroring.
    // PlanarYUVLuminanceSource reads only the luminance plane at the start of the buffer.
    PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
        size.width, size.height, false);
    try {
      // decodeWithState keeps the hints given in onCreate; a frame with no QR code throws a
      // ReaderException.
      Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
      handleDecode(result.getText());
    } catch (ReaderException e) {
      // No code in this frame: wait for the next one.
      camera.setOneShotPreviewCallback(this);
    } finally {
      // Runs after both success and failure, so no state from one frame carries over to the next.
      reader.reset();
    }
  }

  /**
   * 返回扫码结果
   */
  public void handleDecode(String text) {
    // After a successful decode the callback is not asked for again, so finish() ends the scanning
    // and onPause releases the camera.
    Intent data = new Intent();
    data.putExtra(IQrcodeCapture.KEY_DATA, text);
    setResult(RESULT_OK, data);
    finish();
  }
}
