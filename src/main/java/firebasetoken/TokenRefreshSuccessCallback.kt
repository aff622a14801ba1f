package firebasetoken

import app.bridge.SignInProvider
import com.google.firebase.auth.GetTokenResult

/**
 * Reports sign-in success with the fetched ID token.
 */
class TokenRefreshSuccessCallback(
    private val signInType: SignInProvider,
    private val listener: FirebaseTokenManager.SignInListener
) : (GetTokenResult) -> Unit {
    /**
     * Throws if the token is null. Expiry is reported 60 s early, and email and extraToken are
     * copied from cachedEmail and cachedExtraToken.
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
