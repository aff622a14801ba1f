// Taken out of src/main/java/app/sync/work/ClearOlderRequestsTask.kt. Not built.

// first commit, lines 76-96: can't compile (README, 'Left out')

    override fun then(token: String?): Task<String?> {
        val messaging = target as FirebaseMessaging
        val previous = extra as z_2.a_2?
        val store = FirebaseMessaging.c(messaging.d)
        val app = messaging.a
        app.ensureValid()
        val prefix = if ("[DEFAULT]" == app.name) "" else app.persistenceKey
        val appVersion = messaging.j.a()
        // The write happens under the store's lock, and commit() is synchronous, so the token is
        // on disk before it is announced.
        synchronized(store) {
            val encoded = z_2.a_2.a(token, System.currentTimeMillis(), appVersion)
            // If encoding returns null, nothing is stored, but the change check and the result
            // below still run.
            if (encoded != null) {
                val editor = store.a.edit()
                // The key is "prefix|T|sender|*". For the default app the prefix is empty, so
                // sender "42" gives "|T|42|*".
                editor.putString("$prefix|T|$text|*", encoded)
                editor.commit()

// first commit, lines 98-117: can't compile (README, 'Left out')
        }
        // Only a changed token for the default app is announced
        if (previous == null || token != previous.a) {
            val currentApp = messaging.a
            currentApp.ensureValid()
            if ("[DEFAULT]" == currentApp.name) {
                if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                    currentApp.ensureValid()
                    Log.d("FirebaseMessaging", "Invoking onNewToken for app: " + currentApp.name)
                }
                val intent = Intent("com.google.firebase.messaging.NEW_TOKEN")
                intent.putExtra("token", token)
                l_2(messaging.d).c(intent)
            }
        }
        // The result is always the given token as a completed task, whether or not it was stored
        // or announced.
        return Tasks.forResult(token)
    }
}
