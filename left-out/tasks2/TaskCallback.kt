// Taken out of src/main/java/tasks2/TaskCallback.kt. Not built.

// first commit, lines 32-64: can't compile (README, 'Left out')
) : FutureSupport.StateListener,
    SuccessCallback<Any>,
    OnCompleteListener<Any> {
    override fun attach(completer: FutureSupport.FutureHolder<Any>): String = when (kind) {
        // For kind 0, first receives the completer and second is the tag prefix. For example,
        // "upload" gives "upload-status".
        0 -> {
            (first as AtomicReference<FutureSupport.FutureHolder<Any>?>).set(completer)
            "${second as String}-status"
        }
    
        else -> {
            val provider = first as androidx.camera.lifecycle.d_2
            val cameraX =
                second as Refreshable
    
            synchronized(provider.a) {
                val future = FutureChain.from(provider.c)
                    .transform(
                        androidx.camera.lifecycle.b_2(cameraX),
                        CameraExecutors.executor(),
                    )
                val callback = androidx.camera.lifecycle.c_2(cameraX, completer)
                val executor = CameraExecutors.executor()
                // The callback that receives the completer runs on the camera executor once the
                // transformed future finishes.
                future.addListener(FutureCallbacks.CallbackListener(future, callback), executor)
                "ProcessCameraProvider-initializeCameraX"
            }
        }
    }

    override fun onComplete(task: Task<Any>) {

// first commit, lines 129-145: can't compile (README, 'Left out')

    override fun onSuccess(result: Any?) {
        val installReferrerClass = first as InstallReferrerHandler
        val installReferrerClient =
            second as InstallReferrerClient
        // The cast is outside the try, so a result that is not ReferrerDetails throws to the
        // caller.
        val response = result as ReferrerDetails
        val coreState =
            installReferrerClass.coreState
        // Only a NullPointerException is caught; any other exception propagates.
        try {
            val referrerUrl =
                response.installReferrer
            coreState.metaData.apply {
                referrerClickTime = response.referrerClickTimestampSeconds
                installBeginTime = response.installBeginTimestampSeconds

// first commit, lines 147-166: can't compile (README, 'Left out')
            coreState.analyticsManager.pushInstallReferrer(referrerUrl)
            // The flag is set only after the referrer was pushed. On a NullPointerException it is
            // reset to false and the client connection is closed.
            coreState.metaData.installReferrerSet = true
            coreState.config.b()
            com.clevertap.android.sdk.b_2.e(
                coreState.config.a,
                "Install Referrer data set [Referrer URL-$referrerUrl]",
            )
        } catch (e: NullPointerException) {
            coreState.config.b()
            com.clevertap.android.sdk.b_2.e(
                coreState.config.a,
                "Install referrer client null pointer exception caused by Google Play Install Referrer library - ${e.message}",
            )
            installReferrerClient.endConnection()
            coreState.metaData.installReferrerSet = false
        }
    }
}
