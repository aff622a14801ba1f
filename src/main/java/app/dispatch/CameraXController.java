/*
 * Runs the camera through CameraX. open() requests the process camera provider and hands the rest
 * of setup to CameraXBinder, which fills this object's shared fields. release() unbinds preview
 * and analysis but keeps them, so resume() can bind the same use cases again. pause() unbinds
 * everything and drops the provider and use cases, after which resume() returns early until open()
 * runs again. stop() only detaches the analyzer, and resume() does not set it back.
 */
package app.dispatch;

import ai.syvevia.faceclient.config.DTFaceConfig;
import ai.syvevia.faceclient.exception.DTException;

import android.content.Context;
import android.app.Activity;
import android.view.Display;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.lifecycle.LifecycleOwner;

import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;

public final class CameraXController extends CameraController {

  public CameraSelector cameraSelector;
  public ProcessCameraProvider cameraProvider;
  public Preview preview;
  /**
   * True after a successful bind; release() unbinds only while it is set.
   */
  public boolean bound = false;
  public ImageAnalysis imageAnalysis;
  /** Preview View */
  public final PreviewView previewView;
  /** Activity Context */
  public final Context context;
  /** Camera events callback */
  public final CameraController callback;

  /** Camera facing mode */
  public final DTFaceConfig.CameraFacing facing;

  /**
   * context must be an Activity usable as LifecycleOwner; resume(), updateDisplayRotation and the binder cast
   * it.
   */
  public CameraXController(Context context, CameraController callback, PreviewView previewView, DTFaceConfig.CameraFacing facing) {
    this.context = context;
    this.callback = callback;
    this.previewView = previewView;
    this.facing = facing;
  }

  @Override
  public void open() {
    ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(context);
    cameraProviderFuture.addListener(new CameraXBinder(this, cameraProviderFuture), ContextCompat.getMainExecutor(context));
  }

  @Override
  public void release() {
    // There is nothing to unbind before the binder has built the preview.
    if (cameraProvider == null || preview == null) {
      return;
    }
    if (bound) {
      try {
        cameraProvider.unbind(preview, imageAnalysis);
        bound = false;
      } catch (Exception ignored) {

      }
    }
  }

  @Override
  public void resume() {
    if (cameraProvider == null || preview == null) {
      return;
    }
    try {
      cameraProvider.bindToLifecycle((LifecycleOwner) context, cameraSelector, preview, imageAnalysis);
      bound = true;
    } catch (Exception ex) {
      String message = ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() : "";
      callback.onFailure(new DTException(DTException.SyveViaSdkErrorCode.CAMERA_LAUNCH_FAILED, "Binding Failed " + message));
    }
  }

  @Override
  public void pause() {
    try {
      if (cameraProvider != null) {
        // Nulling the provider makes release() and resume() do nothing until open() rebuilds
        // everything.
        cameraProvider.unbindAll();
        cameraProvider = null;
      }
      preview = null;
      imageAnalysis = null;
      cameraSelector = null;
    } catch (Exception ignored) {
    }
  }

  @Override
  public void stop() {
    try {
      // Detaches the analyzer, so no more frames reach the callback.
      if (imageAnalysis != null) {
        imageAnalysis.clearAnalyzer();
      }
    } catch (Exception ignore) {
    }
  }

  /*Method to rotate for cameraX*/
  public static void updateDisplayRotation(CameraXController controller, CameraSelector cameraSelector, ProcessCameraProvider cameraProvider) {
    // Binds the selector alone to read the camera's sensor rotation, subtracts the display
    // rotation in degrees and wraps the result to 0..359; front cameras use the mirrored angle.
    // For example, if the sensor call returns 90 at ROTATION_0, the sum is 450 % 360 = 90, or 270
    // for a front camera. The result rotates previewView itself.
    Display display = ((Activity) controller.context).getWindowManager().getDefaultDisplay();
    int rotation = display.getRotation();
    int a = cameraProvider.bindToLifecycle((LifecycleOwner) controller.context, cameraSelector).getCameraInfo().getSensorRotationDegrees(1) - rotation * 90 + 360;
    a = a % 360;
    if (controller.facing == DTFaceConfig.CameraFacing.FRONT) {
      a = (360 - a) % 360;
    }
    controller.previewView.setRotation(a);
  }
}
