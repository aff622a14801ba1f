// Taken out of src/main/java/app/dispatch/DispatchRunnable2.java. Not built.

// first commit, lines 43-69: can't compile (README, 'Left out')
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
