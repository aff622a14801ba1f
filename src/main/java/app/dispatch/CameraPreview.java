/*
 * Opens a legacy camera chosen by facing, configures it, starts an NV21 preview into a TextureView
 * and forwards each preview frame to a CameraController callback. The callers drive it through
 * open, resume, pause, stop and release. With uiThreadMode 1, camera work is queued on a
 * single-thread executor and errors are posted to the activity's UI thread. Otherwise the work
 * runs on the calling thread and errors go straight to the callback. The surface listener sets
 * mSurfaceTexture and previewReady, and resume reads previewReady to decide whether to start the
 * preview itself. Parameters are computed on the first setup and reused after that.
 */
package app.dispatch;

import ai.syvevia.faceclient.config.DTFaceConfig;
import ai.syvevia.faceclient.exception.DTException;
import ai.syvevia.faceclient.utils.CameraHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Camera launch and preview handling with the legacy {@link Camera} API.
 */

@SuppressWarnings("deprecation")
public final class CameraPreview extends CameraController implements TextureView.SurfaceTextureListener {
    /**
     * A value of 1 selects the executor path and UI-thread error delivery; any other value runs
     * camera work inline.
     */
    public final int uiThreadMode;
    /**
     * Receives frames through onFrameData, string errors through onError2 and DTException errors
     * through onFailure.
     */
    public final CameraController callback;
    /**
     * Null until openCamera succeeds, and null again once the queued release task completes; both
     * the caller's thread and the executor thread read and write it.
     */
    public Camera mCamera;
    public final Activity activity;
    public final TextureView textureView;
    /**
     * Set in onSurfaceTextureAvailable before setup, because setPreviewTexture reads it.
     */
    public SurfaceTexture mSurfaceTexture;
    /**
     * Built once on the first successful pass through setup and never reset, so later setups reuse
     * the same sizes and focus mode.
     */
    public Camera.Parameters cameraParameters = null;
    /**
     * Having a single thread makes the queued open, resume and release tasks run in submission
     * order. After pause shuts it down, execute throws RejectedExecutionException.
     */
    public final ExecutorService cameraExecutor;
    /**
     * Result of findCameraId; -1 means no matching camera, and openCamera then does nothing.
     */
    public int cameraId = 0;
    /**
     * True only after setup on an available surface returned without throwing; pause and surface
     * destruction clear it.
     */
    public boolean previewReady = false;
    public final DTFaceConfig.CameraFacing facing;
    /**
     * Hands each raw preview buffer, NV21 by the format set in setup, to the callback unchanged.
     */
    public final Camera.PreviewCallback cameraCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            callback.onFrameData(data);
        }
    };

    public final AutoFocusListener autoFocusCallback = new AutoFocusListener();

    /**
     * Only ACTION_DOWN triggers focusAt, and any error from it is swallowed. Returning true
     * consumes every event of the gesture.
     */
    public final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                try {
                    focusAt(event.getX(), event.getY());
                } catch (Throwable ignored) {
                }
            }
            return true;
        }
    };

    public CameraPreview(FragmentActivity activity,
                  CameraController callback,
                  TextureView textureView,
                  DTFaceConfig.CameraFacing facing,
                  int uiThreadMode) {
        this.cameraExecutor = Executors.newSingleThreadExecutor();
        this.activity = activity;
        this.callback = callback;
        this.textureView = textureView;
        this.facing = facing;
        this.uiThreadMode = uiThreadMode;
    }

    @Override
    public final void open() {
        // In mode 1 a CallbackRunnable is queued on the executor instead of calling findCameraId
        // inline. The surface listener is attached in both modes.
        if (uiThreadMode == 1) {
            Runnable task = new CallbackRunnable(this, 0);
            cameraExecutor.execute(task);
        } else {
            cameraId = findCameraId();
        }
        textureView.setSurfaceTextureListener(this);
    }

    @Override
    public final void resume() {
        if (uiThreadMode == 1 && cameraExecutor != null) {
            Runnable task = new DispatchRunnable(this, 0);
            cameraExecutor.execute(task);
        } else {
            // The camera is opened here. Setup runs in this method only when the surface was
            // already reported available; otherwise onSurfaceTextureAvailable runs it when the
            // surface arrives.
            openCamera();
            if (previewReady) {
                setUpSurfaceAndCamera();
            }

            try {
                // Posts an ActionRunnable to the view's thread; any failure to post is ignored.
                textureView.post(new ActionRunnable(this, 0));
            } catch (Throwable ignored) {

            }
        }
    }

    @Override
    public final void pause() {
        // The flag is cleared and the listener detached first, so no surface callback can start a
        // preview while the camera is being released.
        previewReady = false;
        if (textureView != null) {
            textureView.setSurfaceTextureListener(null);
        }

        if (mCamera != null) {
            releaseCameraAsync();
        }

        // shutdown still runs tasks already queued, including the release just submitted, but
        // rejects any new ones.
        final ExecutorService executor = cameraExecutor;
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }

    @Override
    public final void stop() {
        try {
            if (mCamera != null) {
                // Only the frame callback is detached; the camera stays open and the preview keeps
                // running.
                mCamera.setPreviewCallback(null);
            }
        } catch (Throwable ignored) {

        }
    }

    @Override
    public final void release() {
        if (mCamera != null) {
            releaseCameraAsync();
        }
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        try {
            // previewReady is set only if setup does not throw; most setup failures are caught
            // inside and reported, so the flag is usually set anyway.
            mSurfaceTexture = surface;
            setUpSurfaceAndCamera();
            previewReady = true;
        } catch (Exception e) {
            String errorMsg = "onSurfaceTextureAvailable : " + (e.getLocalizedMessage() != null ? e.
                    getLocalizedMessage() : "");
            // The exception message, or an empty string when it has none, is appended to a fixed
            // prefix.
            callback.onError2(errorMsg);
        }
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        //nothing to do
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        previewReady = false;
        // Returning true lets the TextureView release the SurfaceTexture itself once this returns.
        return true;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
        //nothing to do
    }

    /**
     * Configures the camera parameters and starts the preview on the current surface.
     */
    public final void setUpSurfaceAndCamera() {
        CameraController cameraCallback = callback;
        final int threadMode = uiThreadMode;
        final Activity activity = this.activity;
        // Does nothing when openCamera failed or has not run, leaving mCamera null.
        if (mCamera != null) {
            try {
                // Camera settings cameraParameters and other configurations are done here
                if (cameraParameters == null) {
                    Camera.Parameters parameters = mCamera.getParameters();
                    parameters.setPreviewFormat(ImageFormat.NV21);
                    parameters.setJpegQuality(100);
                    // Setting the camera picture size with max resolution
                    List<Camera.Size> sizeList = parameters.getSupportedPictureSizes();

                    Camera.Size prevSize = null;
                    int area = 0;
                    int position = 0;

                    // Keeps the largest picture area, and the strict > lets the earlier entry win
                    // a tie. For example, 4000x3000 (12,000,000) beats 1920x1080 (2,073,600). An
                    // empty list leaves position 0, get throws, and the outer catch reports it.
                    for (int i = 0; i < sizeList.size(); i++) {
                        Camera.Size size = sizeList.get(i);
                        int newSize = size.height * size.width;
                        if (newSize > area) {
                            area = newSize;
                            position = i;
                        }
                    }
                    prevSize = sizeList.get(position);
                    parameters.setPictureSize(prevSize.width, prevSize.height);
                    List<Camera.Size> previewSizeList = parameters.getSupportedPreviewSizes();
                    // Setting the camera preview size
                    double w = prevSize.width;
                    double h = prevSize.height;
                    // The preview is matched to the picture's shape; 4000x3000 gives 1.333.
                    double previewAspect = w / h;

                    Camera.Size previewSize = CameraHelper.chooseCameraPreviewSize(activity, previewSizeList, previewAspect);

                    if (previewSize == null)
                        parameters.setPreviewSize(640, 480);
                    else {
                        // Each side is capped on its own: 1280x720 becomes 640x480, 800x600
                        // becomes 640x480, and 352x288 stays unchanged.
                        int previewWidth = previewSize.width >= 640 ? 640 : previewSize.width;
                        int previewHeight = previewSize.height >= 480 ? 480 : previewSize.height;
                        parameters.setPreviewSize(previewWidth, previewHeight);
                    }

                    try {
                        // Continuous-picture focus is preferred, then auto; otherwise the device
                        // default stays. A failure while reading the list leaves the focus mode
                        // untouched and setup goes on.
                        List<String> focusModes = parameters.getSupportedFocusModes();
                        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        }
                    } catch (Exception ignored) {
                    }

                    cameraParameters = parameters;
                }


                // Setting the camera with the preview parameters
                try {
                    // If the device rejects the parameters, one retry is made at 640x480. A second
                    // rejection propagates to the outer catch.
                    mCamera.setParameters(cameraParameters);
                } catch (Exception e) {
                    cameraParameters.setPreviewSize(640, 480);
                    mCamera.setParameters(cameraParameters);
                }

                // Starting the camera preview
                try {
                    // On failure the error is reported and the method returns before orientation
                    // and startPreview, so no preview runs.
                    mCamera.setPreviewTexture(mSurfaceTexture);
                } catch (Exception e) {
                    String errorMsg = "setPreviewTexture: " + (e.getLocalizedMessage() != null ? e.
                            getLocalizedMessage() : "");
                    try {
                        // In mode 1 the message is posted to the UI thread as a MultiTaskRunnable;
                        // otherwise onError2 is called on the current thread.
                        if (threadMode == 1 && activity != null) {

                            Runnable message = new MultiTaskRunnable(0, this, errorMsg);
                            activity.runOnUiThread(message);
                        } else {
                            cameraCallback.onError2(errorMsg);
                        }
                    } catch (Throwable ignored) {
                    }
                    return;
                }
                int rotation = CameraHelper.getDisplayRotation(activity);
                int degrees = 0;
                // A rotation value not listed here leaves degrees at 0.
                switch (rotation) {
                    case Surface.ROTATION_0:
                        degrees = 0;
                        break;
                    case Surface.ROTATION_90:
                        degrees = 90;
                        break;
                    case Surface.ROTATION_180:
                        degrees = 180;
                        break;
                    case Surface.ROTATION_270:
                        degrees = 270;
                        break;
                }

                int result;
                // Front: defaultRotation 270 and degrees 0 give (270+0)%360 = 270, then
                // (360-270)%360 = 90. With degrees 90 they give 0 and then 0.
                if (facing == DTFaceConfig.CameraFacing.FRONT) {
                    result = (CameraHelper.defaultRotation + degrees) % 360;
                    result = (360 - result) % 360;  // compensate the mirror
                } else {  // back-facing
                    // Back: defaultRotation 90 and degrees 0 give (90-0+360)%360 = 90; with
                    // degrees 90 they give 0. Adding 360 keeps the value from going negative.
                    result = (CameraHelper.defaultRotation - degrees + 360) % 360;
                }

                mCamera.setDisplayOrientation(result);

                // The frame callback is attached before startPreview so the first frames reach the
                // callback too.
                mCamera.setPreviewCallback(this.cameraCallback);
                mCamera.startPreview();
                //Force focus right after preview for auto type
                if (cameraParameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    try {
                        mCamera.cancelAutoFocus();
                        mCamera.autoFocus(autoFocusCallback);
                    } catch (Throwable ignored) {
                    }
                }
            } catch (Throwable error) {

                // Any other failure in setup, such as an empty size list or a rejected retry, is
                // reported through the same thread choice as above.
                String errorMsg = "setUpSurfaceAndCamera: " + (error.getLocalizedMessage() != null ? error.
                        getLocalizedMessage() : "");
                try {
                    if (threadMode == 1 && activity != null) {
                        Runnable runnable2 = new MultiTaskRunnable(0, this, errorMsg);
                        activity.runOnUiThread(runnable2);
                    } else {
                        cameraCallback.onError2(errorMsg);
                    }
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Release runs on the executor, after any open or resume task already queued. Inside the task,
     * mCamera is checked again because it may have changed before the task ran.
     */
    public final void releaseCameraAsync() {
        try {
            if (mCamera != null) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (mCamera != null) {
                            try {
                                // Failures in this call are ignored so the release that follows
                                // still runs.
                                mCamera.stopFaceDetection();
                            } catch (Throwable o) {
                                //Ignore errors in this step
                            }

                            try {
                                // The frame callback is cleared and the preview stopped before
                                // release. mCamera is nulled only if all three calls succeed, so a
                                // failure leaves the reference in place.
                                mCamera.setPreviewCallback(null);
                                mCamera.stopPreview();
                                mCamera.release();
                                mCamera = null;
                            } catch (Throwable releaseError) {
                                // Release errors go to the UI thread whatever uiThreadMode is.
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String errorMsg = "releaseCameraInBackground :" + (releaseError.getLocalizedMessage() != null ? releaseError.
                                                    getLocalizedMessage() : "");
                                            callback.onError2(errorMsg);
                                        }
                                    });
                                }
                            }
                        }
                    }
                };
                cameraExecutor.execute(runnable);

            }
        } catch (Throwable e) {
            // Reached when execute itself throws, for example after pause has shut the executor
            // down; the error is then reported on the caller's thread.
            String errorMsg = "releaseCameraInBackground :" + (e.getLocalizedMessage() != null ? e.
                    getLocalizedMessage() : "");
            callback.onError2(errorMsg);
        }
    }

    public final void openCamera() {
        // Does nothing if a camera is already open or cameraId is negative. On failure mCamera
        // stays null, so later setup does nothing.
        if (mCamera == null) {
            if (cameraId >= 0) {
                // Starting the camera and updating it to the Camera object
                try {
                    mCamera = Camera.open(cameraId);
                } catch (Exception e) {
                    String additionalMsg = (e.getLocalizedMessage() != null ? e.
                            getLocalizedMessage() : "");
                    String errorMsg = "Error in opening camera, " + additionalMsg;
                    reportError(new DTException(DTException.SyveViaSdkErrorCode.CAMERA_LAUNCH_FAILED,
                            errorMsg));
                }
            }
        }
    }

    /**
     * Camera focus and metering areas use coordinates from -1000 to 1000.
     */
    private static int clampArea(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }

    /**
     * Builds a square 200 pixels wide around the touch and maps it into area space. With a
     * 1000-pixel-wide view and x = 500, left 400 maps to 400*2000/1000-1000 = -200 and right maps
     * to 200. With x = 50, left -50 maps to -1100 and is clamped to -1000. A view width of zero
     * makes the division throw; the touch listener swallows that.
     */
    public final void focusAt(float x, float y) {
        int focusWidth = 100, focusHeight = 100;
        Rect rect = new Rect((int) (x - focusWidth), (int) (y - focusHeight),
                (int) (x + focusWidth), (int) (y + focusHeight));
        // map view coordinates to the camera's -1000..1000 area space
        rect = new Rect(clampArea(rect.left * 2000 / textureView.getWidth() - 1000),
                clampArea(rect.top * 2000 / textureView.getHeight() - 1000),
                clampArea(rect.right * 2000 / textureView.getWidth() - 1000),
                clampArea(rect.bottom * 2000 / textureView.getHeight() - 1000));

        // A local copy keeps the null check and every later call on the same object, even if
        // release sets mCamera to null meanwhile.
        Camera camera = mCamera;
        if (camera != null) {
            Camera.Parameters param = null;
            try {
                // Any running focus is cancelled before the areas change. If getParameters fails,
                // param stays null and nothing else is done.
                camera.cancelAutoFocus();
                param = camera.getParameters();
            } catch (Throwable ignored) {
            }

            if (param != null) {
                List<Camera.Area> focusList = new ArrayList<Camera.Area>();
                // The focus area gets the top weight of 1000 and the metering area gets 400.
                Camera.Area focusArea = new Camera.Area(rect, 1000);
                focusList.add(focusArea);

                List<Camera.Area> meteringList = new ArrayList<Camera.Area>();
                Camera.Area meteringArea = new Camera.Area(rect, 400);
                meteringList.add(meteringArea);


                // Areas are set only when the device reports support for them; focus mode switches
                // to auto so the focus area takes effect. Metering is set on its own condition.
                if (param.getMaxNumFocusAreas() > 0) {
                    param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    param.setFocusAreas(focusList);
                }

                if (param.getMaxNumMeteringAreas() > 0) {
                    param.setMeteringAreas(meteringList);
                }

                // A failure to apply the parameters or to start focusing is ignored.
                try {
                    camera.setParameters(param);
                    camera.autoFocus(autoFocusCallback);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    public final int findCameraId() {
        // With no cameras, CAMERA_NOT_FOUND is reported and -1 is returned before any lookup.
        int numberOfCameras = Camera.getNumberOfCameras();
        if (numberOfCameras == 0) {
            reportError(new DTException(DTException.SyveViaSdkErrorCode.CAMERA_NOT_FOUND));
            return -1;
        }
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int cameraId = -1;
            // The first camera matching the requested facing wins. Its mounting orientation goes
            // into CameraHelper.defaultRotation, which setup uses for display orientation.
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if ((facing == DTFaceConfig.CameraFacing.FRONT) &&
                        (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)) {
                    cameraId = i;
                    CameraHelper.defaultRotation = (cameraInfo.
                            orientation);
                    break;
                } else if ((facing == DTFaceConfig.CameraFacing.BACK) &&
                        (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)) {
                    cameraId = i;
                    CameraHelper.defaultRotation = (cameraInfo.
                            orientation);
                    break;
                }
            }
            // No match, for example FRONT on a device with only a back camera, reports
            // GET_CAMERA_INFO_FAILED and returns -1.
            if (cameraId == -1)
                reportError(new DTException(DTException.SyveViaSdkErrorCode.GET_CAMERA_INFO_FAILED,
                        "Getting camera info failed, Unable to set facing"));
            return cameraId;

        } catch (Exception e) {
            String additionalMsg = (e.getLocalizedMessage() != null ? e.
                    getLocalizedMessage() : "");
            String errorMsg = "Getting camera info failed, " + additionalMsg;
            reportError(new DTException(DTException.SyveViaSdkErrorCode.GET_CAMERA_INFO_FAILED, errorMsg));
            return -1;
        }
    }

    /**
     * In mode 1 the error is posted to the UI thread as a DispatchRunnable2 of kind 0, which calls
     * callback.onFailure. Otherwise onFailure is called inline. Delivery errors are swallowed.
     */
    public final void reportError(DTException dtFaceException) {
        try {
            if (uiThreadMode == 1 && activity != null) {
                Runnable message = new DispatchRunnable2(0, this, dtFaceException);
                activity.runOnUiThread(message);
            } else {
                callback.onFailure(dtFaceException);
            }
        } catch (Throwable ignored) {
        }
    }
}
