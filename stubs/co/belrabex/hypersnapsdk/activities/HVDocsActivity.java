/*
 * Stand-in for the HyperSnap SDK's document-capture screen (not served here). There is no camera
 * capture without the SDK: start() answers at once through the app's handler with the capture the
 * host put in {@link #capture} (image file, API result and headers), else with
 * HVFaceActivity.ERROR_SDK_NOT_AVAILABLE.
 */
package co.belrabex.hypersnapsdk.activities;

import android.app.Activity;
import android.content.Context;

import co.belrabex.hypersnapsdk.listeners.DocCaptureCompletionHandler;
import co.belrabex.hypersnapsdk.objects.HVDocConfig;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVResponse;

public class HVDocsActivity extends Activity {
    public static volatile HVResponse capture;

    public static void start(Context context, HVDocConfig config, DocCaptureCompletionHandler handler) {
        HVResponse response = capture;
        if (response != null) {
            handler.onResult(null, response);
        } else {
            handler.onResult(new HVError(HVFaceActivity.ERROR_SDK_NOT_AVAILABLE, "Document capture is not available"), null);
        }
    }
}
