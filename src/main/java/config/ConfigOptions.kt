/*
 * Holds the settings a config service is initialized with: three optional endpoint URLs, the
 * provider type, the root collection name and a delay in milliseconds. toString prints each
 * setting on its own line.
 */
package config

class ConfigOptions(
    val cloudflareApiUrl: String?,
    val firestoreApiUrl: String?,
    val backendApiUrl: String?,
    var deferredDelayInMs: Long,
    var providerType: ConfigService.ProviderType,
    var rootCollection: String
) {

    override fun toString(): String {
        return "ConfigOptions (\n" +
                "cloudflareApiUrl=$cloudflareApiUrl ,\n" +
                "firestoreApiUrl=$firestoreApiUrl ,\n" +
                "backendApiUrl=$backendApiUrl ,\n" +
                "deferredDelayInMs=$deferredDelayInMs ,\n" +
                "providerType=${providerType.name} ,\n" +
                "rootCollection='$rootCollection'\n" +
                ")"
    }

    /**
     * Mutable holder of the same settings, where every field starts null except deferredDelayInMs,
     * which defaults to 750 ms.
     */
    class Builder {
        var cloudflareApiUrl: String? = null
        var firestoreApiUrl: String? = null
        var backendApiUrl: String? = null
        var providerType: ConfigService.ProviderType? = null
        var rootCollection: String? = null
        var deferredDelayInMs: Long = 750L
    }
}
