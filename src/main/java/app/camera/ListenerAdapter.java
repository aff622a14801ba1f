package app.camera;

import app.callback.Listener;

/**
 * Only holds the fragment and adds no behaviour of its own.
 */
public final class ListenerAdapter implements Listener {
	public final CameraFragment activity;

	public ListenerAdapter(CameraFragment cameraFragment) {
		this.activity = cameraFragment;
	}
}
