/*
 * Wraps the FirebaseAuth singleton to hand out ID tokens, either blocking through getAuthDetail or
 * through callbacks via fetchToken, whose TokenFetchCompleteListener caches the token, stores it
 * and calls scheduleTokenRefresh. Refresh timing comes from the token's expiry, the server time
 * passed to rescheduleRefresh and RemoteConfig.getRefreshTokenTime(). scheduleTask hands that
 * timing to TokenRefreshScheduler, cancelling earlier tasks first. isTokenExpired reads the same
 * scheduler fields to decide whether a refresh is overdue. The atomic flags and serverTime are
 * shared with the listener classes and with bridge-facing aliases, and registerIdTokenListener
 * must run before onIdTokenChanged can push tokens to the subscribed listener.
 */
package firebasetoken

import android.app.Activity
import android.os.SystemClock
import app.analytics.EventLogger
import app.bitrate.SessionPrefs
import app.bridge.SignInProvider
import app.config.AnalyticsTracker
import app.config.RemoteConfig
import app.device.TokenRefreshScheduler
import app.device.TokenStore
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GetTokenResult
import app.reporting.ErrorReporter
import kyc.data.AuthDetail
import listeners.SignInCompleteListener
import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Centralized manager for Firebase token operations.
 */
object FirebaseTokenManager : FirebaseAuth.IdTokenListener {
    /**
     * Obtained once when the object is first used; every sign-in, token read and listener
     * registration here goes through this instance.
     */
    val auth: FirebaseAuth = FirebaseAuth.getInstance()

    // State flags
    @JvmStatic internal var cachedEmail: String = ""
    /**
     * Together with cachedEmail, passed as-is into onSignInSuccess by the sign-in success
     * callbacks, so both must be set before the sign-in task completes.
     */
    @JvmStatic internal var cachedExtraToken: String = ""
    /**
     * Marks the token as due for refresh: isTokenExpired treats true as expired, and scheduleTask
     * clears it each time it schedules; the bridge sees it as isRefreshScheduled.
     */
    @JvmField internal val inProgress: AtomicBoolean = AtomicBoolean(false)
    /**
     * While true, scheduleTask schedules nothing; fetch failures, thrown exceptions and a
     * successful fetch all reset it to false.
     */
    @JvmField internal val fetchInProgress: AtomicBoolean = AtomicBoolean(false)
    /**
     * Read and written by the bridge through the retryCount alias.
     */
    @JvmField val refreshCounter: AtomicInteger = AtomicInteger(0)
    private var tokenListener: TokenListener? = null

    // Refresh scheduling state
    @JvmField var isUserSession = false
    /**
     * When the signed-in session started, in seconds; 0 until WebViewActivity sets it.
     */
    @JvmField var sessionStartTime = 0L
    /**
     * Incremented each time scheduleTokenRefresh sees a new token for a signed-in user; it is only
     * reported in analytics.
     */
    private var tokenCounter = 0
    /**
     * Server clock in seconds, set by rescheduleRefresh and zeroed by scheduleTask; while it is 0,
     * scheduleTokenRefresh's expiry-based branch yields a zero delay and schedules nothing.
     */
    private var serverTime: Long = 0L
    /**
     * One task instance reused for every schedule; scheduleTask wraps it in a new ScheduledTask
     * each time.
     */
    private val scheduledTask = TokenRefreshTask()

    /**
     * Outcome sink for fetchToken and subscribeIdToken; most failure messages come through
     * buildErrorMessage and so are at most 99 characters.
     */
    interface TokenListener {
        fun onTokenFetchFailed(message: String)
        fun onTokenFetched(authDetail: AuthDetail)
    }

    /** The token callbacks' name for TokenListener. */
    interface TokenListener2 : TokenListener

    /**
     * Fed by the sign-in callbacks; on success, expiresAt is already 60 s earlier than the token's
     * own expiry.
     */
    interface SignInListener {
        fun onSignInSuccess(signInType: SignInProvider, token: String, expiresAt: Long, email: String, extraToken: String)
        fun onSignInFailure(signInType: SignInProvider, exception: Exception? = null)
    }

    /**
     * Get cached or fresh AuthDetail synchronously.
     * Returns null when no user is signed in or the fetch throws.
     */
    @JvmStatic
    fun getAuthDetail(forceRefresh: Boolean, ignoreException: Boolean): AuthDetail? {
        // Blocks the caller on the token task; Tasks.await throws on the main thread, awaitIdToken
        // turns that into null, and the stored TokenStore values come back instead.
        return try {
            val user = auth.currentUser ?: return null
            val result = awaitIdToken(user, forceRefresh)
            // At most one forced retry: only when the unforced fetch gave no token, the caller
            // allows it and the remote flag is on. Its result is used even if also empty, which
            // falls back to TokenStore.
            if (result?.token.isNullOrBlank() && forceRefresh.not() && ignoreException && RemoteConfig.shouldForceRefreshTokenOnFailure()) {
                AnalyticsTracker.logEvent("fb_token_refresh", "getAuthDetail", "exception", "force refresh on failure", source = "sync")
                mapToAuthDetail(awaitIdToken(user, true))
            } else {
                mapToAuthDetail(result)
            }
        } catch (e: Throwable) {
            // Exceptions outside awaitIdToken, such as from mapToAuthDetail or analytics, yield
            // null rather than the stored token.
            null
        }
    }

    /**
     * Fetch the ID token asynchronously and report the outcome to the listener.
     */
    @JvmStatic
    fun fetchToken(listener: TokenListener?, forceRefresh: Boolean, ignoreException: Boolean) {
        try {
            val user = auth.currentUser
            if (user == null) {
                listener?.onTokenFetchFailed("User is null")
            } else {
                // Caching, storing, refresh scheduling and the one-time forced retry continue in
                // TokenFetchCompleteListener.
                user.getIdToken(forceRefresh).addOnCompleteListener(TokenFetchCompleteListener(listener, forceRefresh, ignoreException))
            }
        } catch (e: Throwable) {
            // Clears the in-flight flag so a fetch that never started does not block later
            // scheduleTask calls.
            fetchInProgress.set(false)
            ErrorReporter.getInstance().report(e)
            val message = buildErrorMessage("Token fetch exception", e.localizedMessage)
            listener?.onTokenFetchFailed(message)
        }
    }

    // The bridge's names for the refresh state above (logout resets them).
    var retryCount: Int
        get() = refreshCounter.get()
        set(value) = refreshCounter.set(value)

    /**
     * Delegates to the serverTime property itself, so writing lastRefreshTime changes serverTime
     * directly.
     */
    var lastRefreshTime: Long by this::serverTime

    var isRefreshScheduled: Boolean
        get() = inProgress.get()
        set(value) = inProgress.set(value)

    /**
     * The same AtomicBoolean instance as fetchInProgress, not a copy.
     */
    val isRefreshing: AtomicBoolean by this::fetchInProgress

    @JvmStatic
    fun isLoggedIn(): Boolean = isUserLoggedIn()

    /**
     * Same check as isTokenExpired, including its analytics logging.
     */
    @JvmStatic
    fun shouldRefreshToken(): Boolean = isTokenExpired()

    @JvmStatic
    fun isUserLoggedIn(): Boolean {
        return auth.currentUser != null
    }

    /**
     * Whether the token should be treated as expired: no cached expiry, the flag is set
     * or the scheduled refresh task is overdue, and a user is signed in.
     */
    @JvmStatic
    fun isTokenExpired(): Boolean {
        var expired = false
        try {
            val tokenExpiry = TokenCache.timestamp
            val elapsedRealtime = SystemClock.elapsedRealtime()
            // Measured on the elapsed-realtime clock with 15 s of grace: start 10,000 and delay
            // 3,000,000 give true from 3,025,000 ms. With both fields 0 it is true once the device
            // has been up 15 s.
            val isTaskExpired = elapsedRealtime - TokenRefreshScheduler.startTime >= TokenRefreshScheduler.delayMillis + 15000
            val isFlagged = inProgress.get()
            val currentTimeMillis = System.currentTimeMillis()
            // tokenExpiry is in seconds, hence the ×1000 against wall-clock milliseconds; a known,
            // unexpired token with no scheduler timing counts as fresh whatever the flags say.
            if (tokenExpiry != 0L && (TokenRefreshScheduler.startTime == 0L || TokenRefreshScheduler.delayMillis == 0L) && currentTimeMillis < 1000 * tokenExpiry) {
                if (TokenRefreshScheduler.startTime == 0L || TokenRefreshScheduler.delayMillis == 0L) {
                    AnalyticsTracker.logEvent("fb_token_refresh", "is_token_expired", "false", properties = mutableMapOf(
                        Pair("current_time", currentTimeMillis),
                        Pair("token_expiry", tokenExpiry),
                        Pair("task_sch_elapsed_time", TokenRefreshScheduler.startTime),
                        Pair("sch_delay_ms", TokenRefreshScheduler.delayMillis),
                        Pair("is_token_expired", isFlagged),
                        Pair("is_task_expired", isTaskExpired)
                    ))
                }
                expired = false
            } else {
                // Otherwise expired needs a signed-in user plus no cached expiry, the inProgress
                // flag or an overdue task.
                expired = (tokenExpiry == 0L || isFlagged || isTaskExpired) && isUserLoggedIn()
            }
            // Logs only when real scheduler timing exists.
            if (expired && TokenRefreshScheduler.startTime > 0L && TokenRefreshScheduler.delayMillis > 0L) {
                AnalyticsTracker.logEvent("fb_token_refresh", "is_token_expired", "true", properties = mutableMapOf(
                    Pair("current_time", currentTimeMillis),
                    Pair("current_elapsed_time", elapsedRealtime),
                    Pair("token_expiry", tokenExpiry),
                    Pair("task_sch_elapsed_time", TokenRefreshScheduler.startTime),
                    Pair("sch_delay_ms", TokenRefreshScheduler.delayMillis),
                    Pair("is_token_expired", isFlagged),
                    Pair("is_task_expired", isTaskExpired)
                ))
            }
        } catch (e: Throwable) {
            // Do nothing
        }
        // Any exception leaves false, so a failure here never reports the token as expired.
        return expired
    }

    /**
     * Schedule next refresh based on token expiry and server time
     */
    @JvmStatic
    fun scheduleTokenRefresh(source: Long, tag: String?) {
        try {
            var delayMs: Long = 0

            // A tag that differs from the stored token, including a null tag, counts as new.
            val newToken = tag != TokenStore.getToken()

            // An existing task is kept unless it is overdue by its delay plus 15 s, but a new
            // token always goes on to reschedule.
            if (TokenRefreshScheduler.tasks.isNotEmpty() && !newToken) {
                val hasExpired = try {
                    val tokenEnd = SystemClock.elapsedRealtime()
                    (tokenEnd - TokenRefreshScheduler.startTime) >= (TokenRefreshScheduler.delayMillis + 15000)
                } catch (t: Throwable) {
                    false
                }
                if (hasExpired.not()) {
                    AnalyticsTracker.logEvent("fb_token_refresh", "schedule_task", "", "task_already_scheduled", source = "ignored")
                    return
                }
            }
            if(isUserLoggedIn() && newToken){
                // For a new token the delay is the refresh time in ms: 50 minutes gives 3,000,000
                // ms, while 60 gives 3,600,000 and is rejected below.
                tokenCounter++
                delayMs = (60L * RemoteConfig.getRefreshTokenTime()) * 1000
            }else if (isUserLoggedIn().not() || serverTime <= 0L) {
                delayMs = 0L
            } else {
                // Refresh getRefreshTokenTime() minutes into the 60 minute token lifetime
                val tokenLifetimeMinutes = 60L
                val safeWindowSeconds = (tokenLifetimeMinutes - RemoteConfig.getRefreshTokenTime()) * 60L
                // source is the expiry in seconds; refresh time 50 gives a 600 s window, so expiry
                // 4600 and serverTime 1000 give 3000 s, i.e. 3,000,000 ms.
                val scheduleDelayInSeconds = source - serverTime - safeWindowSeconds
                delayMs = scheduleDelayInSeconds * 1000
            }
            // Only delays strictly between 0 and one hour are scheduled; the zero from the
            // logged-out or no-server-time branch ends here, logged only.
            if (delayMs <= 0 || delayMs >= 3600000L) {
                AnalyticsTracker.logEvent("fb_token_refresh", "schedule_task", "", if (delayMs >= 3600000L) "exceeded_max_delay" else "negative_delay", source = "ignored", properties = mapOf(
                    Pair("server_time", serverTime),
                    Pair("delay", delayMs),
                    Pair("is_user_session", isUserSession),
                    Pair("token_counter", tokenCounter)
                ))
                return
            }
            // scheduleTask may still drop this delay while a fetch is in flight.
            scheduleTask(scheduledTask, delayMs)
        } catch (t: Throwable) {
            // DO nothing
        }
    }

    @JvmStatic
    fun rescheduleRefresh(serverTime: Long) {
        try {
            // Same overdue check as scheduleTokenRefresh but with no new-token exception, and it
            // returns before serverTime is stored.
            if (TokenRefreshScheduler.tasks.isNotEmpty()) {
                val hasExpired = try {
                    val tokenEnd = SystemClock.elapsedRealtime()
                    (tokenEnd - TokenRefreshScheduler.startTime) >= (TokenRefreshScheduler.delayMillis + 15000)
                } catch (t: Throwable) {
                    false
                }
                if (hasExpired.not()) {
                    AnalyticsTracker.logEvent("fb_token_refresh", "schedule_task", "", "task_already_scheduled", source = "ignored")
                    return
                }
            }
            val tokenExpiry = TokenCache.timestamp
            // The cached expiry is kept 60 seconds ahead of the real one
            val expiryTime = tokenExpiry + ((60L))
            val t = expiryTime
            // Stored before the validity checks, so a later scheduleTokenRefresh can use it even
            // if this call schedules nothing.
            FirebaseTokenManager.serverTime = serverTime
            // Nothing is logged on this early return.
            if (isUserLoggedIn().not() || TokenCache.token.isEmpty() || FirebaseTokenManager.serverTime <= 0L) {
                return
            }
            val tokenLifetimeMinutes = 60L
            val safeWindowSeconds = (tokenLifetimeMinutes - RemoteConfig.getRefreshTokenTime()) * 60L
            // Cached expiry 4540 becomes 4600; with serverTime 1000 and refresh time 50 the delay
            // is (4600 − 1000 − 600) × 1000 = 3,000,000 ms.
            val delay = (t - FirebaseTokenManager.serverTime - safeWindowSeconds) * 1000
            if (delay <= 0L || delay >= 3600000L) {
                AnalyticsTracker.logEvent("fb_token_refresh", "schedule_task", "", if (delay >= 3600000L) "exceeded_max_delay" else "negative_delay", source = "ignored", properties = mapOf(
                    Pair("server_time", FirebaseTokenManager.serverTime),
                    Pair("delay", delay),
                    Pair("is_user_session", isUserSession),
                    Pair("token_counter", tokenCounter)
                ))
                return
            }
            scheduleTask(scheduledTask, delay)
        } catch (t: Throwable) {
            // Do nothing
        }
    }

    @JvmStatic
    fun subscribeIdToken(
        enable: Boolean,
        listener: TokenListener?
    ) {
        try {
            if (enable) {
                // Replaces any previous listener; only the latest one gets results from
                // onIdTokenChanged.
                tokenListener = listener
                val token = TokenCache.token
                // A non-blank cached token is delivered at once, with TokenCache.timestamp as its
                // expiry.
                if (token.isBlank().not() && listener != null) {
                    listener.onTokenFetched(AuthDetail(token, TokenCache.timestamp))
                }
            } else {
                tokenListener = null
            }
        } catch (t: Throwable) {
            ErrorReporter.getInstance().report(t)
        }
    }

    /**
     * Helper function to build error message with exception details
     */
    @JvmStatic
    fun buildErrorMessage(baseMessage: String, exceptionMessage: String?): String {
        return try {
            if (exceptionMessage != null) {
                val fullMessage = "$baseMessage - $exceptionMessage"
                // Base "Token fetch failed" plus " - " uses 21 characters, leaving 78 for the
                // exception text.
                fullMessage.take(99) // Take maximum 99 characters
            } else {
                baseMessage
            }
        } catch (e: Throwable) {
            baseMessage
        }
    }

    /**
     * Blocks until the token task ends; any exception is reported and becomes null, which
     * mapToAuthDetail handles like a blank token.
     */
    private fun awaitIdToken(user: FirebaseUser, forceRefresh: Boolean): GetTokenResult? {
        val task = user.getIdToken(forceRefresh)
        return try {
            Tasks.await(task)
        } catch (e: ExecutionException) {
            ErrorReporter.getInstance().report(e)
            null
        } catch (e: InterruptedException) {
            ErrorReporter.getInstance().report(e)
            null
        } catch (e: Exception) {
            ErrorReporter.getInstance().report(e)
            null
        }
    }

    private fun mapToAuthDetail(result: GetTokenResult?): AuthDetail {
        if (result == null) {
            // With no result it returns the values last written to TokenStore and leaves the
            // caches untouched.
            val cached = TokenStore.getToken()
            val ts = TokenStore.getTokenExpiry()
            return AuthDetail(cached, ts)
        }
        val token = result.token.orEmpty()
        if (token.isBlank()) {
            val cached = TokenStore.getToken()
            val ts = TokenStore.getTokenExpiry()
            return AuthDetail(cached, ts)
        }
        // expirationTimestamp 4600 becomes 4540, so the reported expiry precedes the real one by a
        // minute.
        val ttlSeconds = 60L
        val expiryTime = result.expirationTimestamp - ttlSeconds
        val e1 = AuthDetail(token, expiryTime)
        // Only a non-blank token updates the caches; unlike the async path, nothing is written to
        // TokenStore and no refresh is scheduled.
        TokenCache.token = e1.token
        SessionState.cachedTimestamp = e1.expiresAt
        return e1
    }

    @JvmStatic
    fun logSignInAnalytics(type: String, result: String, message: String? = null, throwable: Throwable? = null) {
        try {
            val data = mutableMapOf(
                Pair("action", "app_sign_in"),
                Pair("label", type)
            )
            data["result"] = result
            if (message != null) {
                data["message"] = message
            }
            val prefs = SessionPrefs.prefs
            // category is added only once the preference exists; a missing key leaves new versus
            // existing unreported.
            val newUser = if (prefs != null && prefs.contains("signUp")) SessionPrefs.prefs?.getBoolean("signUp", false) else null
            if (newUser != null) {
                data["category"] = if (newUser) "new_user" else "existing_user"
            }
            if (throwable != null) {
                ErrorReporter.getInstance().report(throwable)
                data["exception"] = throwable.localizedMessage ?: ""
            }
            // The LinkedHashMap copy keeps the fields in insertion order.
            EventLogger.logFirebaseEvent("app_sign_in", SessionPrefs.getUserId(), LinkedHashMap(data))
        } catch (e: Throwable) {
            ErrorReporter.getInstance().report(e)
        }
    }

    @JvmStatic
    fun signInWithCredential(
        activity: Activity,
        signInType: SignInProvider,
        credential: AuthCredential,
        listener: SignInListener
    ) {
        val task = auth.signInWithCredential(credential)
        // Activity-scoped: the listener is removed when the activity stops, so a sign-in finishing
        // later reaches no SignInListener.
        task.addOnCompleteListener(activity, SignInCompleteListener(signInType, listener))
    }

    @JvmStatic
    fun scheduleTask(task: TokenRefreshTask, interval: Long) {
        var what = ""
        var result = "scheduled"
        // While a fetch is in flight nothing is scheduled; the fetch's completion calls
        // scheduleTokenRefresh itself.
        if (fetchInProgress.get().not()) {
            // Reset first, so the logged server_time of a scheduled task is always 0 and
            // isTokenExpired no longer sees the flag.
            serverTime = 0L
            inProgress.set(false)
            try {
                if (TokenRefreshScheduler.tasks.isNotEmpty()) {
                    // Earlier tasks are cancelled before the new one is scheduled and added.
                    TokenRefreshScheduler.cancelAll()
                }
                TokenRefreshScheduler.ScheduledTask(task).also {
                    it.schedule(interval)
                    TokenRefreshScheduler.tasks.add(it)
                }
            } catch (t: Throwable) {
                ErrorReporter.getInstance().report(t)
            }
        }else{
            what = "token_fetch_in_progress"
            result = "ignored"
        }
        AnalyticsTracker.logEvent("fb_token_refresh", "schedule_task", "", what, source = result, properties = mapOf(
            Pair("server_time", serverTime),
            Pair("delay", interval),
            Pair("is_user_session", isUserSession),
            Pair("token_counter", tokenCounter)
        ))
    }

    /**
     * Hooks this manager to the auth's id-token changes; called once at the program's start.
     */
    @JvmStatic
    fun registerIdTokenListener() {
        // After this, each ID-token change with a signed-in user triggers fetchToken.
        auth.addIdTokenListener(this)
    }

    override fun onIdTokenChanged(firebaseAuth: FirebaseAuth) {
        try {
            if (firebaseAuth.currentUser != null) {
                // Unforced fetch with retry allowed, delivered to the listener subscribeIdToken
                // last set; with none, only caching and scheduling happen.
                fetchToken(tokenListener, false, true)
            }
        } catch (e: Throwable) {
            ErrorReporter.getInstance().report(e)
        }
    }

}
