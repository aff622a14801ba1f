package ai.syvevia.faceclient.handlers;

import ai.syvevia.faceclient.exception.DTException;

import org.json.JSONObject;

/**
 * Receives the one result of a face capture: an error, or the response with the image paths.
 */
public interface FaceCaptureCompletionHandler {
    void onResult(DTException exception, JSONObject response);
}
