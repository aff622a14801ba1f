/*
 * Queues one AssetPreloadTask per URL on the IO executor taken from ExecutorProvider. preloadUrls
 * returns without waiting, and each success callback runs after its own fetch on that executor.
 */
package app.inapp.preload

import executors.ExecutorProvider
import executors.ResourceExecutor
import imageprovider.InAppImageProvider

/**
 * Preloads images/assets needed by mobile-inapps
 */
internal class InAppImagePreloader(val inAppImageProvider: InAppImageProvider) : ImagePreloader {

    private val preloadConfig: InAppImagePreloadConfig = InAppImagePreloadConfig()
    val executor: ResourceExecutor = ExecutorProvider.executorResourceDownloader()

    fun preloadUrls(urls: ArrayList<String>, imageSuccessBlock: (String) -> Unit, assetBlock: (String) -> Any?) {
        // An empty list queues nothing, and duplicate URLs are each fetched again.
        for (url in urls) {
            val ioExecutor = executor.ioExecutor
            executor.taskOnExecutorWithName(ioExecutor, ioExecutor, "ioTaskNonUi")
                .execute("tag", AssetPreloadTask(assetBlock, url, imageSuccessBlock))
        }
    }
}
