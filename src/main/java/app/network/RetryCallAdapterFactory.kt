package app.network

import app.bitrate.SessionPrefs
import dm.a0_2
import dm.b_2
import dm.c_2
import dm.d_2
import dm.z_2
import java.io.IOException
import java.lang.reflect.Type
import java.util.Random
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Request

class RetryCallAdapterFactory : c_2.a_2() {

    /**
     * One thread runs every delayed retry from this factory.
     */
    private val scheduler: ScheduledExecutorService = Executors.newScheduledThreadPool(1)

    override fun a(returnType: Type, annotations: Array<out Annotation>, retrofit: a0_2): c_2<*, *> {
        val retry = annotations.find { it is Retry } as? Retry
        // Without @Retry nothing is retried. With it, max counts extra attempts after the first,
        // default 3.
        val maxRetries = retry?.max ?: 0

        SessionPrefs.getUser()

        return RetryAdapter(retrofit.c(this, returnType, annotations), maxRetries)
    }

    inner class RetryAdapter<R, T>(
        private val delegated: c_2<R, T>,
        private val maxRetries: Int
    ) : c_2<R, T> {

        override fun a(call: b_2<R>): T {
            // With zero retries the call goes through unwrapped.
            val retryCall = if (maxRetries > 0) RetryCall(call, maxRetries) else call
            return delegated.a(retryCall)
        }

        override fun b(): Type {
            return delegated.b()
        }
    }

    inner class RetryCall<R>(
        private val delegated: b_2<R>,
        private val maxRetries: Int
    ) : b_2<R> {

        override fun clone(): b_2<R> = RetryCall(delegated.clone(), maxRetries)

        override fun W(callback: d_2<R>) {
            delegated.W(RetryCallback(delegated, callback, maxRetries))
        }

        @Throws(IOException::class)
        override fun execute(): z_2<R> = delegated.execute()
        override fun isCanceled(): Boolean = delegated.isCanceled()
        override fun request(): Request = delegated.request()
        override fun cancel() {
            delegated.cancel()
        }

    }

    inner class RetryCallback<T>(
        private val call: b_2<T>,
        private val callback: d_2<T>,
        private val maxRetries: Int
    ) : d_2<T> {
        private val attemptCount = AtomicInteger(0)
        private val random: Random = Random()

        fun scheduleRetry() {
            // exponential backoff with up to one second of jitter
            val delay = (1 shl attemptCount.get() - 1) * 1000L + random.nextInt(1001)
            // Reuses this callback so attemptCount carries across clones. The count is incremented
            // before this runs, so delays are 1000–2000 ms, then 2000–3000, then 4000–5000.
            scheduler.schedule(Runnable { call.clone().W(this) }, delay, TimeUnit.MILLISECONDS)
        }
        override fun onFailure(call: b_2<T>, t: Throwable) {
            t.message
            SessionPrefs.getUser()
            if (attemptCount.incrementAndGet() <= maxRetries) {
                scheduleRetry()
            } else {
                // Once retries run out, the last throwable is replaced by a TimeoutException. With
                // no retries the original is passed on.
                if (maxRetries > 0) {
                    SessionPrefs.getUser()
                    callback.onFailure(call, TimeoutException("No retries left after $maxRetries attempts."))
                } else {
                    callback.onFailure(call, t)
                }
            }
        }

        override fun onResponse(call: b_2<T>, response: z_2<T>) {
            // Shares attemptCount with onFailure, so failures and rejected responses draw on one
            // budget.
            if (!response.b() && attemptCount.incrementAndGet() <= maxRetries) {
                response.a()
                SessionPrefs.getUser()
                scheduleRetry()
            } else {
                callback.onResponse(call, response)
            }
        }
    }
}
