package app.inapp

/**
 * Updates the expiry timestamp for an asset.
 *
 * @property owner The [InAppAssetCleanupManager] managing the cleanup.
 */
class AssetExpiryRenewer(private val owner: InAppAssetCleanupManager) : Function1<String, Unit> {

    /**
     * Renews the expiry date for the given [assetUrl].
     *
     * @param assetUrl The URL of the asset.
     */
    override fun invoke(assetUrl: String) {
        // Expiry is now plus 1,209,600,000 ms (14 days). It is stored under the asset URL, which
        // cleanupUnusedAssets checks.
        val newExpiry = System.currentTimeMillis() + (14 * 24 * 60 * 60 * 1000L)
        owner.inAppAssetsStore.preferences.writeLong(newExpiry, assetUrl)
    }
}
