package firebasetoken

import android.os.Bundle
import app.bridge.SignInProvider
import callbacks.FacebookProfileCallback
import com.facebook.AccessToken
import com.facebook.AuthenticationToken
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookException
import com.facebook.GraphRequest
import m8.e_2
import m8.i_2
import m8.n_2
import m8.v_2
import m9.q_2
import m9.r_2

internal class FacebookLoginCallback(
    val activity: SignInActivityBase
) : i_2<r_2> {

    override fun b(loginResult: r_2) {
        val tokenManager = FirebaseTokenManager
        // The user id is cached before the profile request, so it is set even if the Graph call
        // fails.
        tokenManager.cachedUserId = loginResult.a.e
        val callback = FacebookProfileCallback(activity, loginResult.a)
        // Ask the Graph API for the user's id and email
        GraphRequest(AccessToken.b_2.b(), "me", null, null, n_2(callback))
            .apply {
                val bundle = Bundle()
                // Only id and email are requested in the Graph API fields.
                bundle.putString("fields", "id, email")
                d = bundle
            }
            .d()
    }

    override fun onCancel() {
        SignInActivityBase.handleFailure(
            activity,
            SignInProvider.Facebook,
            null
        )
    }

    override fun a(error: FacebookException) {
        // An authorization error while an access token is still present is handled by logging out
        // first, then reporting.
        if (error is FacebookAuthorizationException && AccessToken.b_2.b() != null) {
            // A token is still cached: log out before reporting the failure
            val loginManager = q_2.f.a()
            e_2.f.a().c(null, true)
            AuthenticationToken.b_2.a(null)
            v_2.d.a().a(null, true)
            val editor = loginManager.c.edit()
            editor.putBoolean("express_login_allowed", false)
            editor.apply()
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
