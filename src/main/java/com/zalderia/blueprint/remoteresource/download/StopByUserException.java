package com.zalderia.blueprint.remoteresource.download;

/**
 * Thrown inside a task when the user stopped it; the task then reports onPaused instead of onError.
 */
public class StopByUserException extends Exception {
}
