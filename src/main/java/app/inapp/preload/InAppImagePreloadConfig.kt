package app.inapp.preload

/**
 * Stores configurations for preloading inapp images.
 * @param parallelDownloads number of parallel preload queries.
 */
data class InAppImagePreloadConfig(val parallelDownloads: Int = 4)
