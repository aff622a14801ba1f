/*
 * Completes CameraX setup once the provider future resolves. It runs as the future's listener on
 * the main executor, stores the provider, builds the preview, lens selector and latest-frame
 * analysis on the controller's fields, and binds them with the controller's context as lifecycle
 * owner. Frames pass through a CallbackDispatcher to the callback's onImageProxy on the main
 * thread. Binding failures come back as onFailure with CAMERA_LAUNCH_FAILED; any other exception,
 * such as a failed future, comes back as onError2.
 */
package app.dispatch;

import ai.syvevia.faceclient.config.DTFaceConfig;
import ai.syvevia.faceclient.exception.DTException;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.LifecycleOwner;

import app.background.CallbackDispatcher;

import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

public final class CameraXBinder implements Runnable {

  public final CameraXController controller;
  public final ListenableFuture<ProcessCameraProvider> providerFuture;

  public CameraXBinder(CameraXController controller, ListenableFuture<ProcessCameraProvider> providerFuture) {
    this.controller = controller;
    this.providerFuture = providerFuture;
  }

  @Override
  public void run() {
    try {
      // The listener runs only after the future completes, so get() returns without waiting.
      controller.cameraProvider = providerFuture.get();
      //build usecase
      controller.preview = new Preview.Builder().build();
      // Without a preview view or surface provider, setup stops quietly, leaving the provider
      // stored but nothing bound.
      if (controller.previewView != null) {
        if (controller.previewView.getSurfaceProvider() != null) {
          controller.preview.setSurfaceProvider(controller.previewView.getSurfaceProvider());
        } else {
          return;
        }
      } else {
        return;
      }
      // FRONT maps to 0 (LENS_FACING_FRONT), BACK to 1 (LENS_FACING_BACK).
      int lensFacing = controller.facing == DTFaceConfig.CameraFacing.BACK ? 1 : 0;
      controller.cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();
      try {
        // Rotation failures are ignored, leaving the view's rotation unchanged.
        CameraXController.updateDisplayRotation(controller, controller.cameraSelector, controller.cameraProvider);
      } catch (Exception ignored) {
      }
      // Strategy 0 keeps only the latest frame.
      controller.imageAnalysis = new ImageAnalysis.Builder().setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build();
      //set Analyzer
      Executor yourPreferredExecutor = ContextCompat.getMainExecutor(controller.context);
      ImageAnalysis.Analyzer imageReadNotifyListener = new ImageAnalysis.Analyzer() {

        @Override
        public void analyze(@NonNull ImageProxy imageProxy) {
          controller.callback.onImageProxy(imageProxy);
        }
      };
      // CameraXController.stop() clears this analyzer again.
      controller.imageAnalysis.setAnalyzer(yourPreferredExecutor, new CallbackDispatcher(imageReadNotifyListener, 1));
      //bindCameraUseCase
      controller.cameraProvider.unbindAll();
      try {
        controller.cameraProvider.bindToLifecycle((LifecycleOwner) controller.context, controller.cameraSelector, controller.preview, controller.imageAnalysis);
        // bound tells release() that there is something to unbind.
        controller.bound = true;
      } catch (Exception ex) {
        String message = ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() : "";
        controller.callback.onFailure(new DTException(DTException.SyveViaSdkErrorCode.CAMERA_LAUNCH_FAILED, "Binding Failed " + message));
      }
    } catch (Exception e) {
      String message = "startCameraX : " + (e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "");
      controller.callback.onError2(message);
    }
  }
}
