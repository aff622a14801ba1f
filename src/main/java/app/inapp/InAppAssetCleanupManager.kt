package app.inapp

import app.inapp.preload.InAppImagePreloader
import app.inapp.preload.PreloaderStrategy
import cleanup.CleanupStrategy
import cleanup.InAppCleanupStrategy
import cleanup.ScheduledTask
import store.InAppAssetsStore
import store.LegacyInAppsStore

/**
 * Handles cleanup of unused in-app assets.
 *
 * @property cleanupStrategy Strategy for cleaning up assets.
 * @property preloaderStrategy Strategy for preloading assets.
 * @property inAppAssetsStore Store for managing asset metadata.
 * @property legacyInAppsStore Store for checking last cleanup time (legacy storage used for timestamps).
 */
class InAppAssetCleanupManager(
    cleanupStrategy: InAppCleanupStrategy,
    preloaderStrategy: InAppImagePreloader,
    val inAppAssetsStore: InAppAssetsStore,
    val legacyInAppsStore: LegacyInAppsStore
) {
    val cleanupStrategy: CleanupStrategy = cleanupStrategy
    val preloaderStrategy: PreloaderStrategy = preloaderStrategy

    /**
     * Removes expired assets not referenced in the given list, at most once every 14 days.
     *
     * @param validUrls List of currently valid asset URLs.
     */
    fun cleanupUnusedAssets(validUrls: ArrayList<String>) {
        val currentTime = System.currentTimeMillis()

        // Cleanup runs at most once per 14 days. An early return leaves every tracked asset and
        // the timestamp unchanged.
        val lastCleanup = legacyInAppsStore.preferences.readLong("last_assets_cleanup")
        if (currentTime - lastCleanup < (14 * 24 * 60 * 60 * 1000L)) {
            return
        }

        val activeUrlsSet: Set<String> = validUrls.toSet()

        // Every key in the assets store is an asset URL mapped to its expiry time. A null map
        // means nothing is tracked.
        val trackedAssets = inAppAssetsStore.preferences.readAll()?.keys ?: emptySet()

        // An asset is dropped only when it is both unreferenced and past its expiry. Referenced
        // assets stay even after they expire.
        val expiredAssets = trackedAssets.filter { url ->
            !activeUrlsSet.contains(url) &&
                    currentTime > inAppAssetsStore.preferences.readLong(url)
        }

        // Store entries are removed through this callback handed to each task, not directly here.
        val successBlock: (String) -> Unit = { url ->
            inAppAssetsStore.preferences.remove(url)
        }
        // The cast relies on the constructor taking an InAppCleanupStrategy, whose executors run
        // the tasks.
        val strategy = cleanupStrategy as InAppCleanupStrategy
        // Each URL is cleaned up as a separate background task
        expiredAssets.forEach { url ->
            val executors = strategy.executors
            val ioExecutor = executors.ioExecutor
            executors.createTask(ioExecutor, ioExecutor, "ioTaskNonUi")
                .execute("InAppCleanupStrategyExecutors", ScheduledTask(strategy, url, successBlock, 0))
        }

        // The timestamp is written once tasks are queued, not when they finish.
        legacyInAppsStore.preferences.writeLong(currentTime, "last_assets_cleanup")
    }
}
