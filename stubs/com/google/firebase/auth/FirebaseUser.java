// Stand-in for firebase-auth's FirebaseUser (firebase-auth is not served here): only the members the
// app calls. Tests make one by subclassing it.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public abstract class FirebaseUser {
    public abstract String getUid();

    public abstract Task<GetTokenResult> getIdToken(boolean forceRefresh);
}
