/*
 * Runs delayed tasks on a single daemon thread named TokenRefreshWorker, backed by a one-thread
 * ScheduledThreadPoolExecutor. ScheduledTask.schedule submits a task and records the shared
 * startTime and delayMillis; cancelAll cancels every listed task's future and clears both fields.
 * The executor's ThreadWorker hands the pool a pre-built thread, and task failures are logged in
 * afterExecute rather than left inside their futures.
 */
package app.device

import android.os.SystemClock
import app.bitrate.SessionPrefs
import app.reporting.ErrorReporter
import java.util.ArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit

/*
 * Used to schedule different tasks using the threadpool.
 */
internal object TokenRefreshScheduler {
    private val TAG: String = TokenRefreshScheduler::class.java.name

    internal class ScheduledTask(private val task: Runnable) {
        var future: ScheduledFuture<*>? = null

        /**
         * Overwrites the object-wide startTime and delayMillis, so they reflect the latest
         * schedule from any task. A previous future is replaced without being cancelled, and the
         * task is not added to tasks; a rejected submission is reported and leaves future null.
         */
        fun schedule(delay: Long) {
            try {
                startTime = SystemClock.elapsedRealtime()
                delayMillis = delay
                val command = Runnable { task.run() }
                future = synchronized(executor) {
                    try {
                        executor.pool.schedule(command, delay, TimeUnit.MILLISECONDS)
                    } catch (e: Throwable) {
                        ErrorReporter.getInstance().report(e)
                        null
                    }
                }
            } catch (t: Throwable) {
                loge(t)
            }
        }

        /**
         * Only forgets the future and unlists this task; it does not stop a pending run, which
         * cancelAll does by cancelling the future first.
         */
        fun cancel() {
            try {
                if (future == null) {
                    SessionPrefs.getUserId()
                }
                future = null
                if (!tasks.remove(this)) {
                    SessionPrefs.getUserId()
                }
            } catch (t: Throwable) {
                loge(t)
            }
        }
    }

    var startTime: Long = 0
    var delayMillis: Long = 0

    private val executor = SingleThreadExecutor()

    @Volatile
    var tasks: ArrayList<ScheduledTask?> = ArrayList<ScheduledTask?>()

    @JvmStatic
    fun cancelAll() {
        try {
            startTime = 0
            delayMillis = 0
            if (!tasks.isEmpty()) {
                // Iterate over a copy, cancel() removes tasks from the list
                for (task in ArrayList(tasks)) {
                    try {
                        // Tasks without a future are just removed below; a null entry throws here,
                        // is reported, and is still removed.
                        if (task!!.future != null) {
                            // Passing false lets a run already in progress finish while dropping
                            // pending runs.
                            task.future!!.cancel(false)
                            task.cancel()
                        }
                    } catch (e: Throwable) {
                        ErrorReporter.getInstance().report(e)
                    }
                    tasks.remove(task)
                }
            }
        } catch (t: Throwable) {
            loge(t)
        }
    }

    private class SingleThreadExecutor : Executor {
        private val thread: Thread
        val pool: WorkerPool

        init {
            val worker = ThreadWorker()
            thread = Executors.defaultThreadFactory().newThread(worker)
            thread.setName("TokenRefreshWorker")
            thread.setDaemon(true)
            thread.setUncaughtExceptionHandler(UncaughtExceptionReporter())
            pool = WorkerPool(worker)
            try {
                pool.setKeepAliveTime(3L, TimeUnit.SECONDS)
            } catch (t: Throwable) {
                loge(t)
            }
        }

        @Synchronized
        override fun execute(command: Runnable) {
            try {
                pool.execute(command)
            } catch (t: Throwable) {
                ErrorReporter.getInstance().report(t)
            }
        }

        inner class ThreadWorker : Runnable, ThreadFactory {
            private val latch: CountDownLatch = CountDownLatch(1)
            private var task: Runnable? = null

            /**
             * Called when the pool needs its worker thread: stores the pool's runnable, opens the
             * one-shot latch and returns the pre-built daemon thread, which the pool then starts.
             */
            override fun newThread(runnable: Runnable): Thread {
                try {
                    if (this.task != null) {
                        SessionPrefs.getUserId()
                    }
                    this.task = runnable
                    latch.countDown()
                } catch (t: Throwable) {
                    loge(t)
                }

                return thread
            }

            /**
             * Runs on the pre-built thread: waits until newThread has supplied the pool's
             * runnable, then runs it as the pool's worker loop.
             */
            override fun run() {
                try {
                    latch.await()
                    task?.run()
                } catch (t: Throwable) {
                    loge(t)
                }
            }
        }

        internal class WorkerPool(worker: ThreadWorker) :
            ScheduledThreadPoolExecutor(1, worker) {
            /**
             * Scheduled tasks keep their exceptions inside their futures, so t is null for them;
             * get() on a finished future rethrows the failure or a cancellation so it can be
             * logged.
             */
            override fun afterExecute(r: Runnable?, t: Throwable?) {
                super.afterExecute(r, t)
                if (t == null && r is Future<*>) {
                    val future = r
                    try {
                        if (future.isDone) {
                            future.get()
                        }
                    } catch (e: Throwable) {
                        loge(e)
                    }
                }
                if (t != null) {
                    loge(t)
                }
            }
        }
    }
}
