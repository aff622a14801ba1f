package app.dispatch;

import ai.syvevia.faceclient.exception.DTException;

import android.hardware.camera2.CameraDevice;

import androidx.camera.core.impl.z0_2;

import app.callbacks.CameraCallbacks;

import co.belrabex.hypersnapsdk.utils.Utils;

import com.appsflyer.internal.AFi1kSDK;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;

/**
 * Runs one of several fixed actions, chosen by kind. The target and arg casts in each case must
 * match what the creator passed for that kind.
 */
public final class DispatchRunnable2 implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg;

    public DispatchRunnable2(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        // Kinds 0 to 4 return from their case. Any other kind falls through to the task-completion
        // path below.
        switch (this.kind) {
            // CameraPreview.reportError posts this kind so that onFailure runs on the UI thread.
            case 0: {
                ((CameraPreview) this.target).callback.onFailure((DTException) this.arg);
                return;
            }
            case 1: {
                ((CameraCallbacks.StateCallbackWrapper) this.target).wrappedCallback.onOpened((CameraDevice) this.arg);
                return;
            }
            case 2: {
                androidx.camera.core.e_2 source = (androidx.camera.core.e_2) this.target;
                ((z0_2.a_2) this.arg).a(source);
                return;
            }
            case 3: {
                Utils.a((Utils.FileOperationCallback) this.target, (File) this.arg);
                return;
            }
            case 4: {
                AFi1kSDK.a((AFi1kSDK) this.target, (Runnable) this.arg);
                return;
            }
        }
        com.google.firebase.messaging.p_2 owner = (com.google.firebase.messaging.p_2) this.target;
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.arg;
        // A failure in b() completes the task exceptionally instead of propagating out of run().
        try {
            taskCompletionSource.setResult(owner.b());
            return;
        } catch (Exception e) {
            taskCompletionSource.setException(e);
            return;
        }
    }
}
