/*
 * Wraps a deferred call as a Runnable so an error can be delivered on another thread. Kind 0
 * treats target as a CameraPreview and arg as a DTException and passes it to that preview
 * callback's onFailure. Any other kind does nothing.
 */
package app.dispatch;

import ai.syvevia.faceclient.exception.DTException;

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
        switch (this.kind) {
            case 0: {
                ((CameraPreview) this.target).callback.onFailure((DTException) this.arg);
                return;
            }
        }
    }
}
