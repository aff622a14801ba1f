// Taken out of src/main/java/tasks2/TaskCallback.kt: these lines can't compile (README, 'Left out'). Not built.

// first commit, lines 129-145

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

// first commit, lines 147-166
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
