package callbacks;

/**
 * Receiver of a CapturePhotoTask's outcome (ListenerAdapter, which holds the camera fragment).
 */
public interface CaptureCallback {
}
