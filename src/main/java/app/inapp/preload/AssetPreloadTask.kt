/*
 * Fetches one URL through assetBlock and, only for a non-null result, passes that URL to
 * successBlock.
 */
package app.inapp.preload

import java.util.concurrent.Callable

internal class AssetPreloadTask(
    private val assetBlock: (String) -> Any?, private val url: String,
    private val successBlock: (String) -> Any?
) : Callable<Unit> {
    override fun call() {
        val data = assetBlock(url)
        data?.let {
            successBlock(url)
        }
    }
}
