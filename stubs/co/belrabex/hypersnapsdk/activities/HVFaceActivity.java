/*
 * Stand-in for the HyperSnap SDK's face-capture screen (not served here). There is no camera
 * capture without the SDK: start() answers at once through the app's handler with the capture the
 * host put in {@link #capture} (image file, API result and headers), else with
 * HVFaceActivity.ERROR_SDK_NOT_AVAILABLE.
 */
package co.belrabex.hypersnapsdk.activities;

import android.app.Activity;
import android.content.Context;

import co.belrabex.hypersnapsdk.listeners.FaceCaptureCompletionHandler;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVFaceConfig;
import co.belrabex.hypersnapsdk.objects.HVResponse;

public class HVFaceActivity extends Activity {
    public static final int ERROR_SDK_NOT_AVAILABLE = 2;
    public static volatile HVResponse capture;

    public static void start(Context context, HVFaceConfig config, FaceCaptureCompletionHandler handler) {
        HVResponse response = capture;
        if (response != null) {
            handler.onResult(null, response);
        } else {
            handler.onResult(new HVError(ERROR_SDK_NOT_AVAILABLE, "Face capture is not available"), null);
        }
    }
}
