/*
 * Opens one camera through the android.hardware.Camera API and wraps it with its metadata in an
 * OpenCamera. A non-negative id is opened as asked. A negative id makes open scan for the first
 * back-facing camera and fall back to camera 0 when none exists. It returns null when the device
 * reports no cameras or when no Camera object was obtained.
 */
package blueprint.captureqrcode.camera.open;

import android.hardware.Camera;
import android.util.Log;

/**
 * Abstraction over {@link Camera} API that helps open them and return their metadata.
 */
public final class OpenCameraInterface {

  public static final String TAG = OpenCameraInterface.class.getName();

  /**
   * 打开指定摄像头；cameraId 为负数时打开第一个后置摄像头，没有后置摄像头时打开 0 号摄像头
   * @return 打开的摄像头，无法打开时返回 null
   */
  public static OpenCamera open(int cameraId) {
    int numCameras = Camera.getNumberOfCameras();
    if (numCameras == 0) {
      Log.w(TAG, "No cameras!");
      return null;
    }
    boolean explicitRequest = cameraId >= 0;

    Camera.CameraInfo selectedCameraInfo = null;
    if (!explicitRequest) {
      // Starting one past the last valid index means that, if no back camera is found, cameraId
      // stays equal to numCameras and the range check below takes the camera-0 fallback. For
      // example, two front-only cameras leave cameraId at 2.
      cameraId = numCameras;
      for (int i = 0; i < numCameras; i++) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(i, cameraInfo);
        // This indexes the enum by the platform facing constant, so BACK and FRONT must stay
        // declared in the same order as the platform values 0 and 1.
        if (CameraFacing.values()[cameraInfo.facing] == CameraFacing.BACK) {
          cameraId = i;
          selectedCameraInfo = cameraInfo;
          break;
        }
      }
    } else {
      selectedCameraInfo = new Camera.CameraInfo();
      Camera.getCameraInfo(cameraId, selectedCameraInfo);
    }

    Camera camera;
    if (cameraId < numCameras) {
      Log.i(TAG, "Opening camera #" + cameraId);
      camera = Camera.open(cameraId);
    } else {
      if (explicitRequest) {
        Log.w(TAG, "Requested camera does not exist: " + cameraId);
        camera = null;
      } else {
        Log.i(TAG, "No camera facing " + CameraFacing.BACK + "; returning camera #0");
        camera = Camera.open(0);
        // selectedCameraInfo is still null after a scan that found nothing, so the info for camera
        // 0 must be loaded here before the facing and orientation are read below.
        selectedCameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(0, selectedCameraInfo);
      }
    }

    if (camera == null) {
      return null;
    }
    return new OpenCamera(cameraId,
                          camera,
                          CameraFacing.values()[selectedCameraInfo.facing],
                          selectedCameraInfo.orientation);
  }

}
