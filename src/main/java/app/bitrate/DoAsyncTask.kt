package app.bitrate

import androidx.camera.core.impl.b2_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DoAsyncTask(
    private val block: suspend () -> Unit,
    private val onComplete: (() -> Unit)?
) {
    /**
     * Failures in block are logged, not rethrown, so onComplete still runs; its own failures are
     * logged too.
     */
    suspend fun run() {
        try {
            block()
        } catch (ex: Throwable) {
            b2_2.f(ex, "e", ex)
        }

        // Run the callback on the main thread
        onComplete?.let {
            withContext(Dispatchers.Main) {
                try {
                    it()
                } catch (ex: Throwable) {
                    b2_2.f(ex, "e", ex)
                }
            }
        }
    }
}
