package providers

import app.config.restapi.RestApiConfigProvider

/**
 * Builds the providers of one fetch, each falling back to a provider registered before it.
 */
class ProviderRegistry {
    val providers = LinkedHashMap<ConfigProvider.ProviderKind, ConfigProvider>()

    fun register(url: String?, kind: ConfigProvider.ProviderKind, fallbackKind: ConfigProvider.ProviderKind?) {
        providers[kind] = RestApiConfigProvider(url, kind, fallbackKind?.let { providers[it] })
    }
}
