package app.dispatch;

import ai.syvevia.faceclient.config.DTFaceConfig;
import ai.syvevia.faceclient.exception.DTException;

import androidx.annotation.NonNull;
import androidx.camera.core.impl.b1_2;
import androidx.camera.core.impl.k1_2;
import androidx.camera.core.impl.m1_2;
import androidx.camera.core.impl.t0_2;
import androidx.camera.core.impl.x0_2;
import androidx.camera.lifecycle.d_2;
import androidx.lifecycle.m_2;

import app.background.CallbackDispatcher;

import checks.ViewLogger;

import androidx.core.content.ContextCompat;

import futures.ProviderFuture;

import listenable.ResultFuture;

import tasks2.CameraCallbacks;
import tasks2.CameraResult;
import tasks2.CaptureSession;
import tasks2.LensFilter;
import tasks2.LensSelector;

import java.util.LinkedHashSet;
import java.util.concurrent.Executor;

/**
 * Runs as the provider future's listener on the main executor. Builds the preview and analysis use
 * cases and binds them with the context as lifecycle owner.
 */
public final class CameraXBinder implements Runnable {

  public final CameraXController controller;
  public final ResultFuture providerFuture;

  public CameraXBinder(CameraXController controller, ProviderFuture providerFuture) {
    this.controller = controller;
    this.providerFuture = providerFuture;
  }

  @Override
  public void run() {
    try {
      // Does not block, because run() is only invoked after the future completes.
      controller.cameraProvider = (d_2) providerFuture.get();
      //build usecase
      CaptureSession.Builder previewBuilder = new CaptureSession.Builder();
      m1_2 options = new m1_2(k1_2.K(previewBuilder.config));
      x0_2.f(options);
      controller.preview = new CaptureSession(options);
      // Without a preview view or surface provider, binding stops with no callback.
      if (controller.previewView != null) {
        if (controller.previewView.getSurfaceProvider() != null) {
          controller.preview.setSurfaceProvider(controller.previewView.getSurfaceProvider());
        } else {
          return;
        }
      } else {
        return;
      }
      LinkedHashSet<LensFilter> cameraFilterSet = new LinkedHashSet<>();
      // Only 0 or 1 here, so the state check passes; FRONT maps to 0.
      int lensFacing = controller.facing == DTFaceConfig.CameraFacing.BACK ? 1 : 0;
      ViewLogger.checkState("The specified lens facing is invalid.", lensFacing != -1);
      cameraFilterSet.add(new b1_2(lensFacing));
      controller.cameraSelector = new LensSelector(cameraFilterSet);
      try {
        // A rotation failure is ignored and binding proceeds with the view's current rotation.
        CameraXController.updateDisplayRotation(controller, controller.cameraSelector, controller.cameraProvider);
      } catch (Exception ignored) {
      }
      CameraCallbacks.Builder cBuilder = new CameraCallbacks.Builder();
      cBuilder.config.O(t0_2.F, 0);
      t0_2 cFTConfig = new t0_2(k1_2.K(cBuilder.config));
      x0_2.f(cFTConfig);
      controller.imageAnalysis = new CameraCallbacks(cFTConfig);
      //set Analyzer
      Executor yourPreferredExecutor = ContextCompat.getMainExecutor(controller.context);
      CameraCallbacks.ResultCallback imageReadNotifyListener = new CameraCallbacks.ResultCallback() {

        @Override
        public void onResult(@NonNull CameraResult cameraResult) {
          controller.callback.onImageProxy(cameraResult);
        }

        @Override
        public void onCleared() {

        }
      };
      CameraCallbacks imageAnalyzer = controller.imageAnalysis;
      // Under analyzerLock, notifyActive fires only on the first subscription. This mirrors the
      // INACTIVE step in CameraXController.stop().
      synchronized (imageAnalyzer.analyzerLock) {
        imageAnalyzer.frameAnalyzer.setAnalyzer(yourPreferredExecutor, new CallbackDispatcher(imageReadNotifyListener, 1));
        if (imageAnalyzer.subscribedAnalyzer == null) {
          imageAnalyzer.notifyActive();
        }
        imageAnalyzer.subscribedAnalyzer = imageReadNotifyListener;
      }
      //bindCameraUseCase
      controller.cameraProvider.e();
      try {
        controller.cameraProvider.a((m_2) controller.context, controller.cameraSelector, controller.preview, controller.imageAnalysis);
        // bound gates the unbind in release().
        controller.bound = true;
      } catch (Exception ex) {
        String message = ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() : "";
        controller.callback.onFailure(new DTException(DTException.SyveViaSdkErrorCode.CAMERA_LAUNCH_FAILED, "Binding Failed " + message));
      }
    } catch (Exception e) {
      // Bind failures go to onFailure as CAMERA_LAUNCH_FAILED; any other failure goes to onError2.
      // A null message becomes empty.
      String message = "startCameraX : " + (e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "");
      controller.callback.onError2(message);
    }
  }
}
