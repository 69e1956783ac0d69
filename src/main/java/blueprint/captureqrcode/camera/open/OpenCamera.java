/*
 * Holds an opened android.hardware.Camera together with its index, facing and orientation in final
 * fields. OpenCameraInterface.open builds it, and callers read the camera and its metadata through
 * the public fields or the getters.
 */
package blueprint.captureqrcode.camera.open;

import android.hardware.Camera;

/**
 * Encapsulates a {@link Camera} and information about it.
 */
public final class OpenCamera {

  public final int cameraId;
  public final Camera camera;
  public final CameraFacing facing;
  public final int orientation;

  public OpenCamera(int cameraId, Camera camera, CameraFacing facing, int orientation) {
    this.cameraId = cameraId;
    this.camera = camera;
    this.facing = facing;
    this.orientation = orientation;
  }

  public Camera getCamera() {
    return camera;
  }

  public CameraFacing getFacing() {
    return facing;
  }

  public int getOrientation() {
    return orientation;
  }

  @Override
  public String toString() {
    return "Camera #" + cameraId + " : " + facing + ',' + orientation;
  }

}
