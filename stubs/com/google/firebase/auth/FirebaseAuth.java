// Stand-in for firebase-auth's FirebaseAuth (firebase-auth is not served here): only the members the
// app calls. It signs nobody in by itself: getCurrentUser() is null, and sign-in calls fail, unless a
// test sets a user with setCurrentUser; sign-in calls then succeed as that user.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    public interface IdTokenListener {
        void onIdTokenChanged(FirebaseAuth auth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final List<IdTokenListener> idTokenListeners = new CopyOnWriteArrayList<>();
    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        FirebaseUser user = currentUser;
        return user == null ? null : user.getUid();
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = currentUser;
        if (user != null) {
            return Tasks.forResult(() -> user);
        }
        return Tasks.forException(new FirebaseAuthException("ERROR_NOT_AVAILABLE",
                "No sign-in service in this build (" + credential.getProvider() + ")"));
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        FirebaseUser user = currentUser;
        if (user != null) {
            return Tasks.forResult(() -> user);
        }
        return Tasks.forException(new FirebaseAuthException("ERROR_NOT_AVAILABLE",
                "No sign-in service in this build (custom token)"));
    }

    public void signOut() {
        setCurrentUser(null);
    }

    public void addIdTokenListener(IdTokenListener listener) {
        idTokenListeners.add(listener);
        listener.onIdTokenChanged(this);
    }

    public void removeIdTokenListener(IdTokenListener listener) {
        idTokenListeners.remove(listener);
    }

    /** Stand-in only: lets a test sign a user in (or out with null); the id-token listeners hear of it. */
    public void setCurrentUser(FirebaseUser user) {
        currentUser = user;
        for (IdTokenListener listener : idTokenListeners) {
            listener.onIdTokenChanged(this);
        }
    }
}
