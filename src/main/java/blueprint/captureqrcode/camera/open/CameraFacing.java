package blueprint.captureqrcode.camera.open;

/**
 * Represents the physical camera facing.
 */
public enum CameraFacing {
  /** Facing away from the user. The direction opposite the screen. */
  BACK,
  /** Facing the user. The direction the screen is facing. */
  FRONT
}
