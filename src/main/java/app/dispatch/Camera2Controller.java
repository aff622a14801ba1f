/*
 * Drives a camera through the Camera2 API into an AutoFitTextureView preview and an ImageReader
 * whose frames go to the callback's onImage. open() picks the camera id by facing, and resume()
 * starts the background thread. Once the texture has a surface, openCamera() sizes the preview,
 * sets the view transform and opens the device. onOpened then builds the capture session, and
 * onConfigured starts the repeating preview request. The device, request, session, reader and
 * preview size are shared fields filled in that order, so each later step relies on the earlier
 * ones having run.
 */
package app.dispatch;

import ai.syvevia.faceclient.config.DTFaceConfig;
import ai.syvevia.faceclient.exception.DTException;
import ai.syvevia.faceclient.ui.view.AutoFitTextureView;
import ai.syvevia.faceclient.utils.CameraHelper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

public final class Camera2Controller extends CameraController {

  /** Conversion from screen rotation to JPEG orientation */
  public static final SparseIntArray ROTATION_DEGREES = new SparseIntArray();

  /**
   * Set in stateCallback.onOpened and cleared by closeCamera, onDisconnected and onError.
   * onConfigured checks it for null so that a session finishing after the camera closed is
   * dropped.
   */
  public CameraDevice cameraDevice;
  /**
   * Built in createCameraSession with both the preview surface and the reader surface as targets;
   * updatePreview adds the control mode and repeats it.
   */
  public CaptureRequest.Builder previewRequest;
  /** Camera session */
  public CameraCaptureSession captureSession;

  /**
   * Chosen by findCameraId in open(), with "-1" meaning no match. configureCamera and openCamera
   * both read it, so open() must run before either.
   */
  public String cameraId;
  /**
   * Set by configureCamera. updateTransform returns early while it is null, and
   * createCameraSession sizes the texture buffer from it.
   */
  public Size previewSize;

  /** Additional thread for running tasks that shouldn't block the UI. */
  public HandlerThread backgroundThread;
  /**
   * Created on backgroundThread's looper in resume() and cleared in release(). It receives reader
   * images, session callbacks and repeating-request work.
   */
  public Handler backgroundHandler;
  /** Image Reader */
  public ImageReader imageReader;

  /** Camera facing mode */
  public final DTFaceConfig.CameraFacing facing;

  /** Texture View */
  public final AutoFitTextureView textureView;
  /** Activity Context */
  public final Activity activity;
  /** Camera events callback */
  public final CameraController callback;

  static {
    // Filled once at class load, e.g. ROTATION_90 maps to 90. configureCamera adds these degrees
    // to the sensor orientation, and createCameraSession writes them as JPEG_ORIENTATION.
    ROTATION_DEGREES.append(Surface.ROTATION_0, 0);
    ROTATION_DEGREES.append(Surface.ROTATION_90, 90);
    ROTATION_DEGREES.append(Surface.ROTATION_180, 180);
    ROTATION_DEGREES.append(Surface.ROTATION_270, 270);
  }

  /**
   * The TextureView is cast to AutoFitTextureView, so any other view type throws
   * ClassCastException here.
   */
  public Camera2Controller(FragmentActivity activity, CameraController callback, TextureView textureView, DTFaceConfig.CameraFacing facing) {
    this.activity = activity;
    this.callback = callback;
    this.textureView = (AutoFitTextureView) textureView;
    this.facing = facing;
  }

  @Override
  public void open() {
    cameraId = findCameraId();
    // The "-1" sentinel from findCameraId is reported as CAMERA_NOT_FOUND through the callback,
    // and the camera is left unopened.
    if (cameraId.equals("-1")) {
      DTException error = new DTException(DTException.SyveViaSdkErrorCode.CAMERA_NOT_FOUND);
      callback.onFailure(error);
    } else {
      // Opening waits until the texture listener reports a surface.
      textureView.setSurfaceTextureListener(surfaceListener);
    }
  }

  /** Closes the device before the reader whose surface it targets. */
  private void closeCamera() {
    if (null != cameraDevice) {
      cameraDevice.close();
      cameraDevice = null;
    }
    if (null != imageReader) {
      imageReader.close();
      imageReader = null;
    }
  }

  @Override
  public void release() {
    // The camera and reader are closed before their handler thread is stopped.
    closeCamera();
    try {
      // quitSafely lets messages already queued run, and join waits for the thread to end. If the
      // join is interrupted, both fields keep their values.
      backgroundThread.quitSafely();
      backgroundThread.join();
      backgroundThread = null;
      backgroundHandler = null;
    } catch (InterruptedException ignored) {
    }
  }

  @Override
  public void resume() {
    // Each call starts a new thread and handler, replacing the values held in the fields.
    backgroundThread = new HandlerThread("Camera Background");
    backgroundThread.start();
    backgroundHandler = new Handler(backgroundThread.getLooper());

    // A texture that already has a surface does not fire onSurfaceTextureAvailable again, so the
    // camera is opened directly at the view's current size.
    if (textureView.isAvailable()) {
      openCamera(textureView.getWidth(), textureView.getHeight());
    } else {
      textureView.setSurfaceTextureListener(surfaceListener);
    }
  }

  /**
   * Does nothing; the camera stays open until release() or until the texture is destroyed.
   */
  @Override
  public void pause() {
  }

  @Override
  public void stop() {
  }

  /**
   * Follows the texture's life. Availability opens the camera at the surface size, and size
   * changes only recompute the view transform.
   */
  public final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
      openCamera(width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
      updateTransform(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
      // Returning true lets the TextureView release the SurfaceTexture. The camera is closed first
      // and opens again when a texture becomes available.
      closeCamera();
      return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

  };

  /**
   * Reads the camera's characteristics to pick previewSize, store CameraHelper.defaultRotation and
   * set the view's aspect ratio. A missing stream map returns early, and access errors or null
   * values end the method silently through the catch below.
   */
  public void configureCamera(int width, int height) {
    if (null == activity) {
      return;
    }
    CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
    try {
      CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
      if (characteristics == null) {
        // Thrown so that the shared catch below ends configuration.
        throw new NullPointerException("No camera with id " + cameraId);
      }
      StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
      if (map == null) {
        return;
      }
      //Get the biggest possible size to use for frame.
      Size largest = Collections.max(Arrays.asList(map.getOutputSizes(ImageFormat.YUV_420_888)), new CameraHelper.AreaComparator());

      int rotation = CameraHelper.getDisplayRotation(activity);
      int mSensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);

      try {
        // Adds sensor and display degrees and wraps the sum into 0..359. For example, a 270 sensor
        // with ROTATION_270 gives 540, then (540 + 360) % 360 = 180. Any failure falls back to 0.
        int a = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) + ROTATION_DEGREES.get(rotation);
        a = (a + 360) % 360;
        CameraHelper.defaultRotation = a;
      } catch (Throwable e) {
        CameraHelper.defaultRotation = 0;
      }
      // True when the sensor is perpendicular to the display, such as ROTATION_0 with a 90 or 270
      // sensor. In that case the view size and display bounds are swapped before being matched
      // against output sizes.
      boolean swappedDimensions = false;
      // Swap the Width/Height for some of the portrait Orientation
      switch (rotation) {
        case Surface.ROTATION_0:
        case Surface.ROTATION_180:
          // Portrait and Reverse Portrait
          if (mSensorOrientation == 90 || mSensorOrientation == 270) {
            swappedDimensions = true;
          }
          break;
        case Surface.ROTATION_90:
        case Surface.ROTATION_270:
          // Landscape and Reverse Landscape
          if (mSensorOrientation == 0 || mSensorOrientation == 180) {
            swappedDimensions = true;
          }
          break;
      }
      Point displaySize = new Point();
      CameraHelper.getDisplaySize(activity, displaySize);
      int rotatedPreviewWidth = width;
      int rotatedPreviewHeight = height;
      int maxPreviewWidth = displaySize.x;
      int maxPreviewHeight = displaySize.y;

      // For example, a 1080x1920 portrait view with a 90-degree sensor is matched as 1920x1080,
      // and the display bounds are swapped the same way.
      if (swappedDimensions) {
        rotatedPreviewWidth = height;
        rotatedPreviewHeight = width;
        maxPreviewWidth = displaySize.y;
        maxPreviewHeight = displaySize.x;
      }

      // Bounds are capped at 640x480, so a swapped 2340x1080 display ends with limits of 640 and
      // 480.
      int MAX_PREVIEW_WIDTH = 640;
      if (maxPreviewWidth > MAX_PREVIEW_WIDTH) {
        maxPreviewWidth = MAX_PREVIEW_WIDTH;
      }

      int MAX_PREVIEW_HEIGHT = 480;
      if (maxPreviewHeight > MAX_PREVIEW_HEIGHT) {
        maxPreviewHeight = MAX_PREVIEW_HEIGHT;
      }
      // Chooses from the SurfaceTexture output sizes, passing the rotated view size, the capped
      // bounds and the largest YUV size.
      previewSize = CameraHelper.chooseOptimalSize(
          map.getOutputSizes(SurfaceTexture.class), rotatedPreviewWidth, rotatedPreviewHeight, maxPreviewWidth, maxPreviewHeight, largest);


      // Landscape keeps the preview's width:height, while portrait swaps it, so a 640x480 preview
      // gives the view a 480:640 ratio. requestLayout lets the view re-measure to that ratio.
      int orientation = activity.getResources().getConfiguration().orientation;
      // Match the view's aspect ratio to the preview size.
      //noinspection ConstantConditions
      if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
        int ratioWidth = previewSize.getWidth();
        int ratioHeight = previewSize.getHeight();
        if (ratioWidth < 0 || ratioHeight < 0) {
          throw new IllegalArgumentException("Size cannot be negative.");
        }
        textureView.ratioWidth = ratioWidth;
        textureView.ratioHeight = ratioHeight;
        textureView.requestLayout();
      } else {
        int ratioWidth = previewSize.getHeight();
        int ratioHeight = previewSize.getWidth();
        if (ratioWidth < 0 || ratioHeight < 0) {
          throw new IllegalArgumentException("Size cannot be negative.");
        }
        textureView.ratioWidth = ratioWidth;
        textureView.ratioHeight = ratioHeight;
        textureView.requestLayout();
      }
      Boolean available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);

      Boolean mFlashSupported = available != null && available;

    } catch (CameraAccessException | NullPointerException e) {
    }
  }

  /** Configures the necessary [Matrix] transformation to `textureView`. */
  public void updateTransform(int width, int height) {
    // Returns early when called before configureCamera has set previewSize.
    if (null == textureView || null == previewSize || null == activity) {
      return;
    }
    int rotation = CameraHelper.getDisplayRotation(activity);
    Matrix matrix = new Matrix();
    RectF viewRect = new RectF(0, 0, width, height);
    // The buffer rect uses the preview size with width and height swapped, matching the frame
    // after a quarter turn.
    RectF bufferRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
    float centerX = viewRect.centerX();
    float centerY = viewRect.centerY();
    // For landscape rotations the view is mapped onto the centred buffer rect. It is scaled by the
    // larger ratio so the preview covers the view, then rotated by 90*(rotation-2), giving -90 for
    // ROTATION_90 (1) and 90 for ROTATION_270 (3). For example, a 1920x1080 view with a 640x480
    // preview gives scale max(1080/480, 1920/640) = 3.
    if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
      bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
      matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
      float scale = Math.max((float) height / previewSize.getHeight(), (float) width / previewSize.getWidth());
      matrix.postScale(scale, scale, centerX, centerY);
      matrix.postRotate(90 * (rotation - 2), centerX, centerY);
    } else if (Surface.ROTATION_180 == rotation) {
      // An upside-down display needs only a half turn; ROTATION_0 keeps the identity matrix.
      matrix.postRotate(180, centerX, centerY);
    }
    textureView.setTransform(matrix);
  }

  /**
   * Runs from onOpened and needs cameraDevice set and previewSize from configureCamera. It builds
   * one preview request targeting both the texture surface and a 640x480 YUV reader, then creates
   * the session on the background handler.
   */
  public void createCameraSession() {
    try {
      SurfaceTexture texture = textureView.getSurfaceTexture();
      // Texture buffers take the chosen preview size, so the stream matches the size
      // updateTransform assumed.
      texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());

      List<Surface> surfaces = new ArrayList<>();
      List<OutputConfiguration> outputConfigurations = new ArrayList<>();

      Surface previewSurface = new Surface(texture);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        outputConfigurations.add(new OutputConfiguration(previewSurface));
      }
      surfaces.add(previewSurface);

      previewRequest = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
      previewRequest.addTarget(previewSurface);

      int rotation = Surface.ROTATION_0;
      if (activity != null && activity.getWindowManager() != null) {
        rotation = CameraHelper.getDisplayRotation(activity);
      }
      previewRequest.set(CaptureRequest.JPEG_ORIENTATION, ROTATION_DEGREES.get(rotation));

      // The reader holds at most two images. onImage receives each one unclosed, and
      // acquireNextImage throws once two are held open.
      imageReader = ImageReader.newInstance(640, 480, ImageFormat.YUV_420_888, /*maxImages*/ 2);

      imageReader.setOnImageAvailableListener(imageListener, backgroundHandler);
      // Making the reader a target of the repeating preview request sends preview frames to
      // imageListener as well.
      previewRequest.addTarget(imageReader.getSurface());
      surfaces.add(imageReader.getSurface());
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        outputConfigurations.add(new OutputConfiguration(imageReader.getSurface()));
      }
      // From API level 30, create the session from a SessionConfiguration; below that, from the surface list.

      CameraCaptureSession.StateCallback sessionCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
          // The camera may have closed while the session was configuring; in that case the session
          // is not kept and no preview starts.
          if (null == cameraDevice) {
            return;
          }
          // When the session is ready, we start displaying the preview.
          captureSession = session;
          updatePreview();
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
        }

      };
      // HandlerExecutor runs the session callbacks on backgroundHandler, the same handler used on
      // older API levels.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        cameraDevice.createCaptureSession(new SessionConfiguration(SessionConfiguration.SESSION_REGULAR,
            outputConfigurations, new HandlerExecutor(backgroundHandler), sessionCallback));
      } else {
        cameraDevice.createCaptureSession(surfaces, sessionCallback, backgroundHandler);
      }

    } catch (CameraAccessException e) {

    }
  }

  public void openCamera(int width, int height) {
    // Preview size and transform are set before opening, because onOpened's session setup reads
    // previewSize.
    configureCamera(width, height);
    updateTransform(width, height);
    Activity activity = (this.activity);
    CameraManager manager = null;
    if (activity != null) {
      manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
    }
    try {
      // Without CAMERA permission the method returns without opening the camera or reporting
      // anything.
      if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
        return;
      }
      if (manager != null) {
        // A null handler delivers stateCallback on the calling thread's looper.
        manager.openCamera(cameraId, stateCallback, null);
      }
    } catch (CameraAccessException e) {
      callback.onFailure(new DTException(DTException.SyveViaSdkErrorCode.CAMERA_LAUNCH_FAILED));
    }
  }

  /**
   * onOpened stores the device and builds the session. Disconnect and error close the stored
   * device and clear it, so onConfigured and closeCamera then see no device.
   */
  public final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
    @Override
    public void onOpened(CameraDevice currentCameraDevice) {
      cameraDevice = currentCameraDevice;
      createCameraSession();
    }

    @Override
    public void onDisconnected(CameraDevice device) {
      CameraDevice cameraDevice = Camera2Controller.this.cameraDevice;
      if (cameraDevice != null) {
        cameraDevice.close();
        Camera2Controller.this.cameraDevice = null;
      }
    }

    @Override
    public void onError(CameraDevice cameraDevice, int error) {
      CameraDevice cameraDevice1 = Camera2Controller.this.cameraDevice;
      if (cameraDevice1 != null) {
        cameraDevice1.close();
        Camera2Controller.this.cameraDevice = null;
      }
    }

  };

  /**
   * Called from onConfigured after captureSession is set. The repeating request has no capture
   * callback and keeps filling both targets until the session ends.
   */
  public void updatePreview() {
    previewRequest.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
    try {
      captureSession.setRepeatingRequest(previewRequest.build(), null, backgroundHandler);
    } catch (CameraAccessException e) {
    }
  }

  /**
   * Returns the first id in getCameraIdList whose LENS_FACING matches facing. It returns "-1" when
   * none matches or the list cannot be read.
   */
  public String findCameraId() {
    // Find the first camera with the requested lens facing
    CameraManager cameraManager = null;
    try {
      cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
      //noinspection ConstantConditions
      String[] camIds = cameraManager.getCameraIdList();
      for (String camId : camIds) {
        CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(camId);
        if (facing == DTFaceConfig.CameraFacing.FRONT &&
            characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
          return (camId);
        } else if (facing == DTFaceConfig.CameraFacing.BACK &&
            characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK) {
          return (camId);
        }
      }

    } catch (CameraAccessException e) {
    }
    return "-1";
  }

  /**
   * Runs on backgroundHandler; a null image, meaning none is pending, is ignored.
   */
  public final ImageReader.OnImageAvailableListener imageListener = new ImageReader.OnImageAvailableListener() {

    @Override
    public void onImageAvailable(ImageReader reader) {

      Image image = reader.acquireNextImage();
      if (image != null) {
        callback.onImage(image);
      } else {
        return;
      }
    }
  };

  /**
   * Adapts backgroundHandler to the Executor that SessionConfiguration needs; each runnable is
   * posted to the handler's thread.
   */
  public final class HandlerExecutor implements Executor {
    public final Handler handler;

    public HandlerExecutor(Handler handler) {
      this.handler = handler;
    }

    @Override
    public void execute(Runnable runnable) {
      handler.post(runnable);
    }

  }

}
