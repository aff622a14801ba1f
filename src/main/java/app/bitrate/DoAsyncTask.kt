/*
 * Runs a suspending block and logs any throwable it raises instead of letting it propagate, then
 * calls the optional completion callback on the main dispatcher.
 */
package app.bitrate

import app.device.loge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DoAsyncTask(
    private val block: suspend () -> Unit,
    private val onComplete: (() -> Unit)?
) {
    suspend fun run() {
        try {
            block()
        } catch (ex: Throwable) {
            loge(ex)
        }

        // Run the callback on the main thread
        onComplete?.let {
            withContext(Dispatchers.Main) {
                try {
                    it()
                } catch (ex: Throwable) {
                    loge(ex)
                }
            }
        }
    }
}
