package app.inapp

/**
 * Renews the expiry date for a specific in-app asset.
 */
class AssetExpiryRefresher(private val owner: InAppAssetCleanupManager) : Function1<String, Unit> {
    override fun invoke(assetUrl: String) {
        // Fourteen days in milliseconds: 14 × 24 × 60 × 60 × 1000 = 1,209,600,000.
        val newExpiry = System.currentTimeMillis() + (14 * 24 * 60 * 60 * 1000L)
        owner.inAppAssetsStore.preferences.writeLong(newExpiry, assetUrl)
    }
}
