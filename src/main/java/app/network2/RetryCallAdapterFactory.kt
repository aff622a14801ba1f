/*
 * Builds Retrofit call adapters that retry asynchronous calls on methods annotated with Retry. The
 * factory reads the retry count and wraps the next adapter in Retrofit's chain, and that adapter
 * wraps each call in RetryCall. On enqueue, RetryCall installs a RetryCallback. After a failure or
 * a non-success response, the callback refreshes the ID token through TokenRefreshListener, then
 * schedules a clone of the call on the factory's single-thread scheduler, which every adapter from
 * this factory shares.
 */
package app.network2

import com.melvetro.sync.common.SyncUtils
import com.melvetro.sync.common.log.Logger
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.lang.reflect.Type
import java.util.Random
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Request
import okio.Timeout

internal class RetryCallAdapterFactory : CallAdapter.Factory() {
    private val scheduler: ScheduledExecutorService = Executors.newScheduledThreadPool(1)

    override fun get(
        returnType: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *> {
        var retries = 0

        // Extract custom annotation for retries
        val retry =
            annotations.firstOrNull { it is Retry } as? Retry
        // Retries stay at zero when the logger is at full level or the method has no Retry
        // annotation, so calls are passed through unwrapped.
        if (!Logger.isLevelFull && retry != null) {
            retries = retry.max
        }
        Logger.logInfo("RetryCallAdapterFactory", "Starting a CallAdapter with $retries retries.")

        // The next adapter in Retrofit's chain still builds the return type; this adapter only
        // changes the call it receives.
        val delegate = retrofit.nextCallAdapter(this, returnType, annotations)
        return RetryingCallAdapter<Any, Any>(
            delegate as CallAdapter<Any, Any>,
            retries
        )
    }

    inner class RetryingCallAdapter<R, T>(
        private val delegated: CallAdapter<R, T>,
        private val retries: Int
    ) : CallAdapter<R, T> {

        override fun responseType(): Type = delegated.responseType()

        override fun adapt(call: Call<R>): T {
            val retriedCall = if (retries > 0) RetryCall(delegated = call, maxRetries = retries)
            else call
            return delegated.adapt(retriedCall)
        }
    }

    inner class RetryCall<R>(
        private val delegated: Call<R>,
        private val maxRetries: Int
    ) : Call<R> {

        override fun clone(): Call<R> = RetryCall(delegated.clone(), maxRetries)

        override fun enqueue(callback: Callback<R>) {
            // Wrap the provided callback with our retry logic
            delegated.enqueue(RetryCallback(delegated, callback, maxRetries))
        }

        override fun isCanceled() = delegated.isCanceled()

        override fun isExecuted() = delegated.isExecuted()

        override fun timeout(): Timeout = delegated.timeout()

        override fun request(): Request = delegated.request()

        /**
         * Synchronous execution goes straight to the delegate, so it is never retried.
         */
        override fun execute(): Response<R> = delegated.execute()

        override fun cancel() = delegated.cancel()
    }

    inner class RetryCallback<T>(
        private val call: Call<T>,
        private val callback: Callback<T>,
        private val maxRetries: Int
    ) : Callback<T> {

        /**
         * Each clone is enqueued with this same callback, so the counter adds up across all
         * retries of one call.
         */
        private val attempts = AtomicInteger(0)
        private val random = Random()

        // Exponential backoff in seconds plus up to one second of random jitter
        fun retry() {
            // The first retry waits 1 s. Later ones wait the listener's delay, or 31 s without a
            // listener, doubled for each prior attempt: with 31 s, attempt counts 1, 2 and 3 give
            // 31, 62 and 124 s.
            val delaySeconds = if (attempts.get() == 0) 1L else {
                (SyncUtils.getSyncListener()?.getApiRetryDelay() ?: 31L) * (1 shl (attempts.get() - 1))
            }
            attempts.getAndIncrement()
            // nextInt(1001) adds 0 to 1000 ms of jitter.
            val delayInMs = delaySeconds * 1000L + random.nextInt(1001)
            // A copy of the same call is enqueued with this callback. With one scheduler thread, retries
            // run one at a time.
            scheduler.schedule(Runnable { call.clone().enqueue(this) }, delayInMs, TimeUnit.MILLISECONDS)
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            Logger.logInfo("RetryCallAdapterFactory", "Call failed with message:  ${t.message}")
            // A canceled call is reported at once and not retried.
            if (call.isCanceled) {
                callback.onFailure(call, t)
                return
            }
            when (attempts.get() < maxRetries) {
                // The elvis calls retry() directly when the chain yields null, as when there is no
                // sync listener; otherwise the retry waits for the token fetch to finish.
                true -> SyncUtils.getSyncListener()?.getIdToken(TokenRefreshListener(this@RetryCallback)) ?: retry()
                false -> when (maxRetries > 0) {
                    true -> {
                        Logger.logInfo("RetryCallAdapterFactory", "No retries left sending timeout up.")
                        // Once retries run out, the last error is replaced by a TimeoutException
                        // that names the retry count.
                        callback.onFailure(
                            call, TimeoutException("No retries left after $maxRetries attempts.")
                        )
                    }

                    false -> callback.onFailure(call, t) // Retries disabled
                }
            }
        }

        override fun onResponse(call: Call<T>, response: Response<T>) {
            // Non-success codes such as 401 or 500 are retried as well; once attempts reach the
            // limit, the failed response is passed on as it is.
            if (!response.isSuccessful && attempts.get() < maxRetries) {
                Logger.logInfo("RetryCallAdapterFactory", "Call with no success result code: ${response.code()}")
                SyncUtils.getSyncListener()?.getIdToken(TokenRefreshListener(this@RetryCallback)) ?: retry()
            } else {
                callback.onResponse(call, response)
            }
        }
    }
}
