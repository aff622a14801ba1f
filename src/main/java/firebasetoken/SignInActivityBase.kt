/*
 * Turns activity results from Facebook login, Google sign-in and two kinds of contact hint pickers
 * into sign-in outcomes or bridge responses for the web layer. A subclass starts a flow and
 * forwards every activity result to onSignInActivityResult. It also implements the hooks that
 * receive sign-in success, sign-in failure and AccountInfo responses. On each completion path,
 * googleCallback or handleFailure resets the shared fields isRequestInProgress and
 * callbackManager. While callbackManager is non-null, every result goes to Facebook. Phone hints
 * go through the Identity API when a remote config rollout allows it, and otherwise through the
 * credential hint picker, which also serves as that path's fallback.
 */
package firebasetoken

import android.app.PendingIntent
import android.content.Intent
import auth.AccountInfo
import app.bridge.SignInProvider
import com.facebook.CallbackManager
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.CredentialsOptions
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.caltevex.android.R
import com.caltevex.android.webview.WebViewActivity
import com.caltevex.android.webview.jsBridgemodel.BridgeResponse
import app.config.AnalyticsTracker
import app.config.RemoteConfig
import app.core.BaseActivity
import app.bitrate.SessionPrefs

/**
 * Holds the per-activity sign-in state that FacebookLoginCallback, googleCallback and
 * handleFailure read and reset, so one instance is shared by all of them.
 */
abstract class SignInActivityBase : BaseActivity() {
    /**
     * Set to false whenever a Google or Facebook sign-in finishes, whether it succeeds or fails.
     */
    @JvmField
    var isRequestInProgress = false

    /**
     * Non-null only while a Facebook login is pending. While it is set, onSignInActivityResult
     * passes every result to it, including Google and hint results.
     */
    @JvmField
    var callbackManager: CallbackManager? = null

    /**
     * Built lazily by getGoogleSignInClient and reused, so signOut acts on the same client that
     * started the sign-in.
     */
    @JvmField
    var googleClient: GoogleSignInClient? = null

    /**
     * Dispatches on requestCode. The codes 34 and 35 are launched by startHintPicker and 37 by
     * requestPhoneHint. Request codes not listed in the when are ignored without any callback.
     */
    fun onSignInActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The Facebook check comes first and returns. Any path that ends a Facebook flow must
        // therefore clear callbackManager, or later Google and hint results would never reach the
        // request-code switch.
        if (callbackManager != null) {
            callbackManager?.onActivityResult(requestCode, resultCode, data)
            return
        }
        when (requestCode) {
            // Google sign-in, exchanged for a Firebase credential
            26 -> {
                if (resultCode == RESULT_OK) {
                    val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                    try {
                        // getResult throws ApiException when Google reports a failed sign-in, and
                        // the catch below turns that into a Google failure.
                        val account = task.getResult(ApiException::class.java)
                        // Email and ID token are cached before the Firebase exchange starts, so
                        // they stay set even when that exchange later fails.
                        FirebaseTokenManager.cachedEmail = account?.email.orEmpty()
                        FirebaseTokenManager.cachedExtraToken = account?.idToken.orEmpty()
                        val credential = GoogleAuthProvider.getCredential(account!!.idToken, null)
                        // The outcome arrives asynchronously in googleCallback, which either
                        // reports success or goes through handleFailure.
                        FirebaseTokenManager.signInWithCredential(
                            this,
                            SignInProvider.Google,
                            credential,
                            googleCallback
                        )
                    } catch (e: ApiException) {
                        handleFailure(
                            this,
                            SignInProvider.Google,
                            e
                        )
                    }
                } else {
                    // A cancelled or failed Google activity result is reported with a null
                    // exception, the same way FacebookLoginCallback reports onCancel.
                    handleFailure(
                        this,
                        SignInProvider.Google,
                        null
                    )
                }
            }
            // Google account details for the bridge, signed out afterwards
            27 -> {
                val accountInfo = AccountInfo()
                // The bridge status codes are 200 when the account was read, 404 when getResult
                // threw, and 406 when the activity result was not RESULT_OK. A failure still
                // carries an AccountInfo, with empty fields.
                val bridgeResponse = if (resultCode == RESULT_OK) {
                    val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                    try {
                        val account = task.getResult(ApiException::class.java)
                        accountInfo.email = account?.email.orEmpty()
                        accountInfo.displayName = account?.displayName.orEmpty()
                        accountInfo.familyName = account?.familyName.orEmpty()
                        accountInfo.givenName = account?.givenName.orEmpty()
                        BridgeResponse("success", "200", accountInfo)
                    } catch (e: ApiException) {
                        BridgeResponse("failed", "404", accountInfo)
                    } finally {
                        // The finally block signs out of Google whether reading the account
                        // succeeded or threw, so this code never leaves a Google session open.
                        signOut(SignInProvider.Google)
                    }
                } else {
                    BridgeResponse("failed", "406", accountInfo)
                }
                deliverResponse(bridgeResponse)
            }

            // Credential picker hints: 34 phone number, 35 email
            34, 35 -> {
                val accountInfo = AccountInfo()
                var bridgeResponse: BridgeResponse<AccountInfo>
                var analyticsLabel: String? = null
                if (resultCode == RESULT_OK) {
                    try {
                        // Reads the picked Credential from the intent extra. When the extra is
                        // missing, credential is null and the field becomes an empty string, yet
                        // the response is still 200.
                        val credential = data?.getParcelableExtra<Credential>("com.google.android.gms.credentials.Credential")
                        if (requestCode == 34) {
                            accountInfo.mobile = credential?.id ?: ""
                        } else {
                            accountInfo.email = credential?.id ?: ""
                        }
                        bridgeResponse = BridgeResponse("success", "200", accountInfo)
                    } catch (throwable: Throwable) {
                        FirebaseCrashlytics.getInstance().recordException(throwable)
                        // The exception message is cut to at most 99 characters before it becomes
                        // the analytics label.
                        analyticsLabel = throwable.localizedMessage?.take(99)
                        bridgeResponse = BridgeResponse("failed", "404", accountInfo)
                    }
                } else {
                    // Each non-OK result code gets its own bridge code and label. For example,
                    // 1001 gives 410 with FAILURE_PREFILL_NONE_SELECTED, 1002 gives 408 with
                    // FAILURE_NO_PREFILL_EXISTS, and any other code, such as RESULT_CANCELED,
                    // gives 406.
                    when (resultCode) {
                        1001 -> {
                            bridgeResponse = BridgeResponse("failed", "410", accountInfo)
                            analyticsLabel = "FAILURE_PREFILL_NONE_SELECTED"
                        }
                        1002 -> {
                            bridgeResponse = BridgeResponse("failed", "408", accountInfo)
                            analyticsLabel = "FAILURE_NO_PREFILL_EXISTS"
                        }
                        else -> {
                            bridgeResponse = BridgeResponse("failed", "406", accountInfo)
                            analyticsLabel = "CANCELED_CODE"
                        }
                    }
                }
                // The response is delivered before analytics runs. Because the analytics block
                // swallows every Throwable, a logging error cannot stop or change what the bridge
                // receives.
                deliverResponse(bridgeResponse)

                // Report the outcome of the hint picker
                try {
                    val hintType =
                        if (requestCode == 34)
                            "mobile" else "email_hint"
                    // The outcome is derived from the bridge code. For example, result code 1002
                    // gives code 408, which falls to else and is logged as failure, while 404 is
                    // logged as exception.
                    val outcome = when (bridgeResponse.code) {
                        "200" -> "success"
                        "404" -> "exception"
                        else -> "failure"
                    }
                    AnalyticsTracker.logEvent(
                        "hint_request",
                        "intent_response", outcome, analyticsLabel, null, hintType,
                        resultCode.toString(),
                        mapOf("api" to "hint_request")
                    )
                } catch (_: Throwable) {
                }
            }

            // Phone number hint from the Identity API
            37 -> {
                val accountInfo = AccountInfo()
                var bridgeResponse: BridgeResponse<AccountInfo>
                try {
                    // The cast throws ClassCastException when the subclass is not WebViewActivity.
                    // That exception lands in the catch below as a non-ApiException, so the result
                    // is logged as exception with a null status.
                    val activity = this as WebViewActivity
                    // This call throws when the intent holds no phone number. An ApiException
                    // there is logged as failure with its status code, and the bridge gets 404.
                    val phoneNumber: String = Identity.getSignInClient(activity).getPhoneNumberFromIntent(data)
                    accountInfo.mobile = phoneNumber
                    bridgeResponse = BridgeResponse("success", "200", accountInfo)
                    AnalyticsTracker.logEvent(
                        "hint_request",
                        "intent_response", "success", null, null, "mobile", null,
                        mapOf("api" to "identity_hint_request")
                    )
                } catch (throwable: Throwable) {
                    val statusCode: String?
                    val outcome: String
                    // Only ApiException carries a status code. Every other Throwable is reported
                    // with a null status and outcome exception.
                    if (throwable is ApiException) {
                        statusCode = throwable.statusCode.toString()
                        outcome = "failure"
                    } else {
                        statusCode = null
                        outcome = "exception"
                    }
                    bridgeResponse = BridgeResponse("failed", "404", accountInfo)
                    AnalyticsTracker.logEvent(
                        "hint_request",
                        "intent_response", outcome, throwable.localizedMessage?.take(99) ?: "", null, "mobile",
                        statusCode,
                        mapOf("api" to "identity_hint_request")
                    )
                }
                deliverResponse(bridgeResponse)
            }
        }
    }

    /**
     * Receives a completed sign-in from googleCallback by way of onLoginSuccess.
     */
    abstract fun onSignInSuccess(
        loginType: SignInProvider,
        token: String,
        securityCode: Long,
        email: String,
        extraToken: String
    )

    /**
     * fromFacebook is true only when FacebookLoginCallback logs out a cached token after an
     * authorization error; handleFailure always passes false.
     */
    abstract fun onSignInFailed(loginType: SignInProvider, fromFacebook: Boolean)

    // The sign-in flow's own names for the two results above.
    fun onLoginSuccess(loginType: SignInProvider, token: String, securityCode: Long, email: String, extraToken: String) =
        onSignInSuccess(loginType, token, securityCode, email, extraToken)

    fun onLoginFailed(loginType: SignInProvider, fromFacebook: Boolean) = onSignInFailed(loginType, fromFacebook)

    /**
     * The single exit for every hint and account-detail result. Each branch of
     * onSignInActivityResult for codes 27, 34, 35 and 37 calls it exactly once.
     */
    abstract fun deliverResponse(bridgeResponse: BridgeResponse<AccountInfo>)

    /**
     * The listener that FirebaseTokenManager.signInWithCredential calls for Google. It mirrors
     * handleFailure's reset of isRequestInProgress and callbackManager before handing the result
     * to the subclass.
     */
    val googleCallback = object : FirebaseTokenManager.SignInListener {
        override fun onSignInSuccess(
            loginType: SignInProvider,
            token: String,
            securityCode: Long,
            email: String,
            extraToken: String
        ) {
            isRequestInProgress = false
            if (callbackManager != null) {
                callbackManager = null
            }
            onLoginSuccess(loginType, token, securityCode, email, extraToken)
        }

        // Failures reuse handleFailure, so a Google failure resets the same state and reports
        // fromFacebook as false.
        override fun onSignInFailure(loginType: SignInProvider, e: Exception?) {
            handleFailure(this@SignInActivityBase, loginType, e)
        }
    }

    /** WebViewActivity's name for googleCallback. */
    val firebaseListener: FirebaseTokenManager.SignInListener get() = googleCallback

    fun getSignInClient(): GoogleSignInClient? = getGoogleSignInClient()

    fun sendAccountInfoResponse(bridgeResponse: BridgeResponse<AccountInfo>) = deliverResponse(bridgeResponse)

    /**
     * Builds the client on first use, with an ID token for the web client id so that a Firebase
     * credential can be made from it. After that it returns the cached instance.
     */
    fun getGoogleSignInClient(): GoogleSignInClient? {
        if (googleClient == null) {
            // Default sign-in options plus an id token for the web client and the email scope
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build()
            googleClient =
                GoogleSignIn.getClient(this, gso)
        }
        return googleClient
    }

    /**
     * Errors during sign-out are swallowed. Any provider other than Google and Facebook is a
     * no-op.
     */
    fun signOut(provider: SignInProvider) {
        try {
            when (provider) {
                SignInProvider.Google -> getGoogleSignInClient()?.signOut()
                SignInProvider.Facebook -> {
                    LoginManager.getInstance().logOut()
                }

                else -> {}
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Launches the credential hint picker for mobile (request code 34) or email_hint (request code
     * 35). Any other hintType maps to 0 and then throws below. Such a throw, like every other
     * failure here, ends in the catch: the bridge gets 404 and the event is logged as exception.
     */
    fun startHintPicker(hintType: String, isFallback: Boolean) {
        try {
            AnalyticsTracker.logEvent(
                "hint_request",
                "request_init", "", null, null, hintType, null,
                mapOf("api" to "hint_request", "is_fallback" to isFallback)
            )

            val config = CredentialPickerConfig.Builder().setShowCancelButton(true).build()
            val isPhone = hintType == "mobile"
            val isEmail = hintType == "email_hint"
            val requestCode = when {
                isPhone -> 34
                isEmail -> 35
                else -> 0
            }

            val credentialsClient = Credentials.getClient(this, CredentialsOptions.DEFAULT)
            // This check runs after the credentials client is created. An unsupported hintType
            // therefore reaches the catch without any intent being started.
            if (!isEmail && !isPhone) {
                throw IllegalStateException("At least one authentication method must be specified")
            }
            val request = HintRequest.Builder().setHintPickerConfig(config)
                .setEmailAddressIdentifierSupported(isEmail).setPhoneNumberIdentifierSupported(isPhone).build()

            val intent = credentialsClient.getHintPickerIntent(request)
            // The result comes back to onSignInActivityResult under the same request code, either
            // 34 or 35.
            startIntentSenderForResult(
                intent.intentSender,
                requestCode,
                null,
                0,
                0,
                0
            )
        } catch (throwable: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(throwable)
            deliverResponse(BridgeResponse("failed", "404", AccountInfo()))

            AnalyticsTracker.logEvent(
                "hint_request",
                "request_init", "exception", null, null, hintType, null,
                mapOf("api" to "hint_request")
            )
        }
    }

    /**
     * Only mobile can use the Identity API. Any other hintType, or a user outside the rollout,
     * goes straight to startHintPicker with isFallback false.
     */
    fun requestPhoneHint(hintType: String) {
        val isPhone = hintType == "mobile"

        if (isPhone) {
            // Walk the nested config maps down to the phone number hint settings
            var configNode: Any? = AnalyticsTracker.getConfigMap("configs")
            // Walks configs, then valuesMap, then identityPhoneNumberHint. If a level is missing,
            // the node becomes null. If a level is not a map, the walk stops advancing there.
            // Either way the cast below yields an empty map, so isEnabled and rolloutPercent
            // become 0.
            for (key in "valuesMap/identityPhoneNumberHint".split('/')) {
                if (configNode is Map<*, *>) {
                    configNode = configNode[key]
                }
            }
            val cfg: Map<*, *> = configNode as? Map<*, *> ?: emptyMap<String, Any?>()
            // Numbers of any type are accepted and truncated. For example, {isEnabled: 1,
            // rolloutPercent: 30.7} gives 1 and 30, which are passed to
            // SessionPrefs.isUserInRolloutRange.
            val isEnabled = ((cfg["isEnabled"] as? Number) ?: 0).toInt()
            val rolloutPercent = ((cfg["rolloutPercent"] as? Number) ?: 0).toInt()
            val shouldUseRemoteConfig = SessionPrefs.isUserInRolloutRange(isEnabled, rolloutPercent)
            if (shouldUseRemoteConfig) {
                val commonParams = mapOf("api" to "identity_hint_request")
                // Response delivered whenever the Identity API path fails without a fallback
                val bridgeResponse: BridgeResponse<AccountInfo> = BridgeResponse("failed", "404", AccountInfo())
                try {
                    AnalyticsTracker.logEvent(
                        "hint_request",
                        "request_init",
                        "",
                        null,
                        null,
                        hintType,
                        null,
                        commonParams
                    )
                    val request = GetPhoneNumberHintIntentRequest.builder().build()
                    val activity = this as WebViewActivity
                    val client = Identity.getSignInClient(activity)
                    // The task completes asynchronously. The method returns right after
                    // registering the listeners, and exactly one of them later launches the
                    // picker, falls back or delivers the failure.
                    client.getPhoneNumberHintIntent(request)
                        .addOnSuccessListener { pendingIntent: PendingIntent ->
                            try {
                                AnalyticsTracker.logEvent(
                                    "hint_request",
                                    "intent_request", "success", null, null, hintType, null,
                                    commonParams
                                )
                                // Launch the PendingIntent on success
                                activity.startIntentSenderForResult(
                                    pendingIntent.intentSender,
                                    37,
                                    null,
                                    0,
                                    0,
                                    0
                                )
                            } catch (throwable: Throwable) {
                                AnalyticsTracker.logEvent(
                                    "hint_request",
                                    "intent_request", "exception", throwable.localizedMessage?.take(99) ?: "", null,
                                    hintType, null,
                                    commonParams
                                )
                                // When fallback is enabled, the credential picker is started with
                                // isFallback true, which is recorded in its request_init event.
                                // Otherwise the bridge receives the 404 response.
                                if (RemoteConfig.isIdentityPhoneNumberHintFallbackEnabled()) {
                                    activity.startHintPicker(hintType, true)
                                } else {
                                    activity.deliverResponse(bridgeResponse)
                                }
                            }
                        }
                        .addOnFailureListener { e: Exception ->
                            val outcome: String
                            val statusCode: String?
                            if (e is ApiException) {
                                outcome = "failure"
                                statusCode = e.statusCode.toString()
                            } else {
                                outcome = "exception"
                                statusCode = null
                            }
                            AnalyticsTracker.logEvent(
                                "hint_request",
                                "intent_request", outcome, e.localizedMessage?.take(99) ?: "", null, hintType,
                                statusCode,
                                commonParams
                            )
                            if (RemoteConfig.isIdentityPhoneNumberHintFallbackEnabled()) {
                                activity.startHintPicker(hintType, true)
                            } else {
                                activity.deliverResponse(bridgeResponse)
                            }
                        }
                    return
                } catch (throwable: Throwable) {
                    AnalyticsTracker.logEvent(
                        "hint_request",
                        "request_init", "exception", throwable.localizedMessage?.take(99) ?: "", null, hintType,
                        null,
                        commonParams
                    )
                    if (RemoteConfig.isIdentityPhoneNumberHintFallbackEnabled()) {
                        startHintPicker(hintType, true)
                        return
                    }
                    deliverResponse(bridgeResponse)
                    return
                }
            }
        }
        // Outside the Identity API rollout, use the credential hint picker
        startHintPicker(hintType, false)
    }

    companion object {
        const val RC_SIGN_IN = 0

        /**
         * Called by the Google paths and by FacebookLoginCallback for a cancel or a
         * non-authorization error. It clears the in-progress state before notifying the subclass,
         * so a new sign-in can start from the failure callback.
         */
        @JvmStatic
        fun handleFailure(
            activity: SignInActivityBase,
            loginType: SignInProvider,
            exception: Exception?
        ) {
            activity.isRequestInProgress = false
            if (activity.callbackManager != null) {
                activity.callbackManager = null
            }
            activity.onLoginFailed(loginType, false)
        }
    }
}
