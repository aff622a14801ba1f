package callbacks

import app.bridge.SignInProvider
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.google.firebase.auth.FacebookAuthProvider
import firebasetoken.FirebaseTokenManager
import firebasetoken.SignInActivityBase
import org.json.JSONObject

/**
 * Answer of the Graph "me" request made after a Facebook login: the email is cached, then the
 * Facebook access token is exchanged for a Firebase sign-in.
 */
class FacebookProfileCallback(
    private val activity: SignInActivityBase,
    private val accessToken: AccessToken
) : GraphRequest.GraphJSONObjectCallback {
    override fun onCompleted(obj: JSONObject?, response: GraphResponse?) {
        FirebaseTokenManager.cachedEmail = obj?.optString("email", "").orEmpty()
        FirebaseTokenManager.signInWithCredential(
            activity,
            SignInProvider.Facebook,
            FacebookAuthProvider.getCredential(accessToken.token),
            activity.firebaseListener
        )
    }
}
