package firebasetoken

import android.os.Bundle
import app.bridge.SignInProvider
import callbacks.FacebookProfileCallback
import com.facebook.AccessToken
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

internal class FacebookLoginCallback(
    val activity: SignInActivityBase
) : FacebookCallback<LoginResult> {

    override fun onSuccess(loginResult: LoginResult) {
        val tokenManager = FirebaseTokenManager
        // The access token is cached before the profile request, so it is set even if the Graph
        // call fails.
        tokenManager.cachedExtraToken = loginResult.accessToken.token
        val callback = FacebookProfileCallback(activity, loginResult.accessToken)
        // Ask the Graph API for the user's id and email
        GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), callback)
            .apply {
                val bundle = Bundle()
                // Only id and email are requested in the Graph API fields.
                bundle.putString("fields", "id, email")
                parameters = bundle
            }
            .executeAsync()
    }

    override fun onCancel() {
        SignInActivityBase.handleFailure(
            activity,
            SignInProvider.Facebook,
            null
        )
    }

    override fun onError(error: FacebookException) {
        // An authorization error while an access token is still present is handled by logging out
        // first, then reporting.
        if (error is FacebookAuthorizationException && AccessToken.getCurrentAccessToken() != null) {
            // A token is still cached: log out before reporting the failure
            LoginManager.getInstance().logOut()
            activity.isRequestInProgress = false
            if (activity.callbackManager != null) {
                activity.callbackManager = null
            }
            // fromFacebook is true only on this path; all other failures go through handleFailure
            // with false.
            activity.onLoginFailed(SignInProvider.Facebook, true)
        } else {
            SignInActivityBase.handleFailure(
                activity,
                SignInProvider.Facebook,
                error
            )
        }
    }
}
