/*
 * Holds a CameraFragment as a CaptureCallback and declares no methods of its own.
 */
package app.camera;

import callbacks.CaptureCallback;

public final class ListenerAdapter implements CaptureCallback {
	public final CameraFragment activity;

	public ListenerAdapter(CameraFragment cameraFragment) {
		this.activity = cameraFragment;
	}
}
