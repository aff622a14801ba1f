/*
 * Names each thread after its executor type, for example CONFIG_FETCH_EXECUTOR.
 */
package app.bitrate

import java.util.concurrent.ThreadFactory

internal class NamedThreadFactory(private val executor: ThreadUtil.ExecutorType) : ThreadFactory {
    override fun newThread(r: Runnable?): Thread {
        return Thread(r, executor.name + "_EXECUTOR")
    }
}
