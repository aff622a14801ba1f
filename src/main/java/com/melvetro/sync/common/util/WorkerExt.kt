/*
 * WorkManager helpers: a tagged one-time request for a worker type, input data built from a map,
 * and a retry-limit check.
 */
package com.melvetro.sync.common.util

import androidx.annotation.Keep
import androidx.work.Data
import androidx.work.ListenableWorker

import androidx.work.OneTimeWorkRequest

@Keep
object WorkerExt {

    @Keep
    inline fun <reified T : ListenableWorker> getWorkerInstance(tag: String) : OneTimeWorkRequest.Builder {
        return OneTimeWorkRequest.Builder(T::class.java).addTag(tag)
    }

    @Keep
    fun buildWorkData(workData: LinkedHashMap<String, Any?>): Data.Builder {
        val builder = Data.Builder()
        builder.putAll(workData)
        return builder
    }

    @Keep
    fun ListenableWorker.isMaxAttemptCountReached(maxAttemptCount: Int): Boolean {
        // runAttemptCount starts at 0, so a limit of 3 is reached on the fourth run.
        return this.runAttemptCount >= maxAttemptCount
    }

}
