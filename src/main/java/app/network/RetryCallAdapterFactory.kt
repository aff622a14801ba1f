/*
 * Adds delayed retries to asynchronous Retrofit calls. The factory reads the `Retry` annotation on
 * each service method and wraps the next adapter. That adapter hands the delegate a RetryCall,
 * which routes `enqueue` through a RetryCallback. On failure or an unsuccessful response,
 * RetryCallback re-enqueues a clone of the call on the shared scheduler with exponential backoff.
 */
package app.network

import app.bitrate.SessionPrefs
import okio.Timeout
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.io.IOException
import java.lang.reflect.Type
import java.util.Random
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Request

class RetryCallAdapterFactory : CallAdapter.Factory() {

    /**
     * One scheduler thread runs the delayed re-enqueues for every call made through this factory.
     */
    private val scheduler: ScheduledExecutorService = Executors.newScheduledThreadPool(1)

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *> {
        val retry = annotations.find { it is Retry } as? Retry
        // A method without the annotation gets 0, and its calls are then passed through unwrapped.
        val maxRetries = retry?.max ?: 0

        SessionPrefs.getUser()

        // `nextCallAdapter` skips this factory, so the real adaptation still happens in whichever
        // adapter follows it.
        return RetryAdapter(retrofit.nextCallAdapter(this, returnType, annotations), maxRetries)
    }

    inner class RetryAdapter<R, T>(
        private val delegated: CallAdapter<R, T>,
        private val maxRetries: Int
    ) : CallAdapter<R, T> {

        override fun adapt(call: Call<R>): T {
            val retryCall = if (maxRetries > 0) RetryCall(call, maxRetries) else call
            return delegated.adapt(retryCall)
        }

        override fun responseType(): Type {
            return delegated.responseType()
        }
    }

    inner class RetryCall<R>(
        private val delegated: Call<R>,
        private val maxRetries: Int
    ) : Call<R> {

        /**
         * The clone keeps the same retry limit, so a cloned call retries too.
         */
        override fun clone(): Call<R> = RetryCall(delegated.clone(), maxRetries)

        override fun enqueue(callback: Callback<R>) {
            // Only this asynchronous path retries; `execute` below goes straight to the delegate
            // with no retries.
            delegated.enqueue(RetryCallback(delegated, callback, maxRetries))
        }

        @Throws(IOException::class)
        override fun execute(): Response<R> = delegated.execute()
        override fun isExecuted(): Boolean = delegated.isExecuted
        override fun timeout(): Timeout = delegated.timeout()
        override fun isCanceled(): Boolean = delegated.isCanceled()
        override fun request(): Request = delegated.request()
        override fun cancel() {
            delegated.cancel()
        }

    }

    inner class RetryCallback<T>(
        private val call: Call<T>,
        private val callback: Callback<T>,
        private val maxRetries: Int
    ) : Callback<T> {
        private val attemptCount = AtomicInteger(0)
        private val random: Random = Random()

        fun scheduleRetry() {
            // exponential backoff with up to one second of jitter
            val delay = (1 shl attemptCount.get() - 1) * 1000L + random.nextInt(1001)
            // A Retrofit call runs only once, so a clone is enqueued. Passing `this` keeps one
            // attemptCount across all attempts.
            scheduler.schedule(Runnable { call.clone().enqueue(this) }, delay, TimeUnit.MILLISECONDS)
        }
        override fun onFailure(call: Call<T>, t: Throwable) {
            t.message
            SessionPrefs.getUser()
            // Cancelled calls are reported at once and never retried.
            if (call.isCanceled) {
                callback.onFailure(call, t)
                return
            }
            // With max 3, failures 1 to 3 schedule retries, and the fourth reaches the caller as a
            // TimeoutException that replaces the original error.
            if (attemptCount.incrementAndGet() <= maxRetries) {
                scheduleRetry()
            } else {
                if (maxRetries > 0) {
                    SessionPrefs.getUser()
                    callback.onFailure(call, TimeoutException("No retries left after $maxRetries attempts."))
                } else {
                    callback.onFailure(call, t)
                }
            }
        }

        override fun onResponse(call: Call<T>, response: Response<T>) {
            // Non-2xx responses are retried the same way. Once retries run out, the last
            // unsuccessful response is delivered as it is.
            if (!response.isSuccessful && attemptCount.incrementAndGet() <= maxRetries) {
                response.code()
                SessionPrefs.getUser()
                scheduleRetry()
            } else {
                callback.onResponse(call, response)
            }
        }
    }
}
