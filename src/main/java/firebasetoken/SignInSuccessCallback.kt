/*
 * Turns a successful token result into a logged sign-in success and an onSignInSuccess call.
 */
package firebasetoken

import app.bridge.SignInProvider
import com.google.firebase.auth.GetTokenResult

/**
 * Callback for successful sign-in.
 */
class SignInSuccessCallback(
    private val signInType: SignInProvider,
    private val listener: FirebaseTokenManager.SignInListener
) : (GetTokenResult) -> Unit {
    /**
     * Throws if the token is null; the expiry passed on is 60 s before the token's own.
     */
    override fun invoke(result: GetTokenResult) {
        FirebaseTokenManager.logSignInAnalytics(signInType.name, "success")
        listener.onSignInSuccess(
            signInType = signInType,
            token = result.token!!,
            expiresAt = result.expirationTimestamp - 60,
            email = FirebaseTokenManager.cachedEmail,
            extraToken = FirebaseTokenManager.cachedExtraToken
        )
    }
}
