package listeners

import app.bridge.SignInProvider
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import firebasetoken.FirebaseTokenManager
import firebasetoken.SignInSuccessCallback

/**
 * Completion of a Firebase sign-in: on success the user's id token is fetched and handed to
 * SignInSuccessCallback; any failure goes to the listener's onSignInFailure.
 */
class SignInCompleteListener(
    private val signInType: SignInProvider,
    private val listener: FirebaseTokenManager.SignInListener
) : OnCompleteListener<AuthResult> {
    override fun onComplete(task: Task<AuthResult>) {
        val user = if (task.isSuccessful) task.result?.user else null
        if (user == null) {
            FirebaseTokenManager.logSignInAnalytics(signInType.name, "failure", throwable = task.exception)
            listener.onSignInFailure(signInType, task.exception)
            return
        }
        val success = SignInSuccessCallback(signInType, listener)
        user.getIdToken(false)
            .addOnSuccessListener { result -> success(result) }
            .addOnFailureListener { e ->
                FirebaseTokenManager.logSignInAnalytics(signInType.name, "failure", throwable = e)
                listener.onSignInFailure(signInType, e)
            }
    }
}
