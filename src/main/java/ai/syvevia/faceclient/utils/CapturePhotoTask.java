/*
 * Turns one captured bitmap into files in the cache directory and reports them to the activity. It
 * rotates the bitmap by CameraHelper.defaultRotation and crops it to a centred square, then saves
 * that square and, when cropRect is set, a padded sub-image of it. Intermediate bitmaps are
 * recycled, and both URIs go to DTFaceActivity.onImageURIUpdate. Any exception becomes a failure
 * message sent through the adapter, and the executor is shut down afterwards in every case.
 */
package ai.syvevia.faceclient.utils;

import ai.syvevia.faceclient.ui.DTFaceActivity;

import callbacks.CaptureCallback;

import app.camera.CameraFragment;
import app.camera.ListenerAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

public final class CapturePhotoTask implements Runnable {
    public final CameraHelper cameraHelper;
    public final Rect cropRect;
    public final Bitmap bitmap;
    public final Context context;
    public final CaptureCallback captureCallback;
    public final ExecutorService executor;

    /**
     * captureCallback is declared as CaptureCallback but always receives a ListenerAdapter here,
     * so the casts back to ListenerAdapter in run always succeed.
     */
    public CapturePhotoTask(CameraHelper cameraHelper, Rect cropRect, Bitmap bitmap, Context context, ListenerAdapter cb, ExecutorService executor) {
        this.cameraHelper = cameraHelper;
        this.cropRect = cropRect;
        this.bitmap = bitmap;
        this.context = context;
        this.captureCallback = cb;
        this.executor = executor;
    }

    @Override
    public void run() {
        try {
            Bitmap rotated = CameraHelper.rotateBitmap(bitmap, CameraHelper.defaultRotation);
            Bitmap square = CameraHelper.cropToSquare(rotated, 0);
            DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            // Names are timestamps to the second, so two captures within the same second overwrite
            // each other's files.
            String basePath = context.getCacheDir() + "/" + format.format(new Date());
            Uri fullUri = CameraHelper.saveBitmapAsJpeg(square, basePath + ".jpg");
            String cropPath = basePath + "_crop.jpg";
            Uri cropUri;
            if (cropRect != null) {
                // The padded rect is clamped to the square's size before cropping, and the
                // caller's Rect object itself is changed.
                CameraHelper.expandRect(cropRect, square.getWidth(), square.getHeight());
                int left = cropRect.left;
                int top = cropRect.top;
                Bitmap cropped = Bitmap.createBitmap(square, left, top, cropRect.right - left, cropRect.bottom - top);
                cropUri = CameraHelper.saveBitmapAsJpeg(cropped, cropPath);
                if (!cropped.isRecycled()) {
                    cropped.recycle();
                }
            } else {
                cropUri = null;
            }
            // rotateBitmap has already recycled the input, and square or rotated may be the same
            // object as an earlier bitmap, so isRecycled prevents recycling one twice.
            if (!rotated.isRecycled()) {
                rotated.recycle();
            }
            if (!square.isRecycled()) {
                square.recycle();
            }
            // Without a crop area the full image is reported for both.
            Uri[] uris = {fullUri, cropUri == null ? fullUri : cropUri};
            ListenerAdapter adapter = (ListenerAdapter) captureCallback;
            Uri imageUri = uris[0];
            Uri croppedUri = uris[1];
            DTFaceActivity activity = (DTFaceActivity) adapter.activity.getActivity();
            // When getActivity returns null, no update is delivered and no failure is reported.
            if (activity != null) {
                activity.onImageURIUpdate(imageUri, croppedUri);
            }
        } catch (Exception e) {
            ListenerAdapter adapter = (ListenerAdapter) captureCallback;
            String message = "capturePhoto : " + (e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "");
            int code = CameraFragment.code;
            // The message ends with an empty suffix when the exception carries no localized
            // message.
            adapter.activity.sendCaptureFailure(message);
        } finally {
            // After this the executor accepts no new tasks, even when the capture failed, so it
            // serves a single capture.
            executor.shutdown();
        }
    }
}
