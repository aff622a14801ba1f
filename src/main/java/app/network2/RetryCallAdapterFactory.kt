package app.network2

import com.melvetro.sync.common.SyncUtils
import com.melvetro.sync.common.log.Logger
import dm.a0_2
import dm.b_2
import dm.c_2
import dm.d_2
import dm.z_2
import java.lang.reflect.Type
import java.util.Random
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Request

internal class RetryCallAdapterFactory : c_2.a_2() {
    private val scheduler: ScheduledExecutorService = Executors.newScheduledThreadPool(1)

    override fun a(
        returnType: Type,
        annotations: Array<out Annotation>,
        retrofit: a0_2
    ): c_2<*, *> {
        var retries = 0

        // Extract custom annotation for retries
        val retry =
            annotations.firstOrNull { it is Retry } as? Retry
        // Retries apply only to annotated methods while full logging is off. Otherwise the count
        // stays 0.
        if (!Logger.isLevelFull && retry != null) {
            retries = retry.max
        }
        Logger.logInfo("RetryCallAdapterFactory", "Starting a CallAdapter with $retries retries.")

        val delegate = retrofit.c(this, returnType, annotations)
        return RetryingCallAdapter<Any, Any>(
            delegate as c_2<Any, Any>,
            retries
        )
    }

    inner class RetryingCallAdapter<R, T>(
        private val delegated: c_2<R, T>,
        private val retries: Int
    ) : c_2<R, T> {

        override fun b(): Type = delegated.b()

        override fun a(call: b_2<R>): T {
            // With zero retries, the original call goes to the delegate unwrapped.
            val retriedCall = if (retries > 0) RetryCall(delegated = call, maxRetries = retries)
            else call
            return delegated.a(retriedCall)
        }
    }

    inner class RetryCall<R>(
        private val delegated: b_2<R>,
        private val maxRetries: Int
    ) : b_2<R> {

        override fun clone(): b_2<R> = RetryCall(delegated.clone(), maxRetries)

        override fun W(callback: d_2<R>) {
            // Wrap the provided callback with our retry logic
            delegated.W(RetryCallback(delegated, callback, maxRetries))
        }

        override fun isCanceled() = delegated.isCanceled()

        override fun request(): Request = delegated.request()

        override fun execute(): z_2<R> = delegated.execute()

        override fun cancel() = delegated.cancel()
    }

    inner class RetryCallback<T>(
        private val call: b_2<T>,
        private val callback: d_2<T>,
        private val maxRetries: Int
    ) : d_2<T> {

        private val attempts = AtomicInteger(0)
        private val random = Random()

        // Exponential backoff in seconds plus up to one second of random jitter
        fun retry() {
            // Example with base 31 (used when there is no listener): attempts 0, 1, 2, 3 give 1,
            // 31, 62, 124 seconds, each plus 0 to 1000 ms of jitter.
            val delay1 = if (attempts.get() == 0) 1L else {
                (SyncUtils.getSyncListener()?.apiRetryDelay ?: 31L) * (1 shl (attempts.get() - 1))
            }
            // The count is raised before scheduling, so the next onFailure or onResponse compares
            // the retries already made against maxRetries.
            attempts.getAndIncrement()
            val delayInMs = delay1 * 1000L + random.nextInt(1001)
            // The same call is re-enqueued with this callback. With one scheduler thread, retries
            // run one at a time.
            scheduler.schedule(Runnable { call.W(this) }, delayInMs, TimeUnit.MILLISECONDS)
        }

        override fun onFailure(call: b_2<T>, t: Throwable) {
            Logger.logInfo("RetryCallAdapterFactory", "Call failed with message:  ${t.message}")
            when (attempts.get() < maxRetries) {
                // If the listener is present, the retry runs after the token fetch. If it is
                // absent, it runs at once.
                true -> SyncUtils.getSyncListener()?.getIdToken(TokenRefreshListener(this@RetryCallback)) ?: retry()
                false -> when (maxRetries > 0) {
                    true -> {
                        Logger.logInfo("RetryCallAdapterFactory", "No retries left sending timeout up.")
                        // Once retries are used up, the last error is replaced by a
                        // TimeoutException.
                        callback.onFailure(
                            call, TimeoutException("No retries left after $maxRetries attempts.")
                        )
                    }

                    false -> callback.onFailure(call, t) // Retries disabled
                }
            }
        }

        override fun onResponse(call: b_2<T>, response: z_2<T>) {
            // Non-success responses are retried like failures. After the limit, the last response
            // is delivered as it is.
            if (!response.b() && attempts.get() < maxRetries) {
                Logger.logInfo("RetryCallAdapterFactory", "Call with no success result code: ${response.a()}")
                SyncUtils.getSyncListener()?.getIdToken(TokenRefreshListener(this@RetryCallback)) ?: retry()
            } else {
                callback.onResponse(call, response)
            }
        }
    }
}
