package providers

/**
 * A source of config documents; the result of a fetch goes to the callback.
 */
interface ConfigProvider {

    enum class ProviderKind { CLOUDFLARE_API, FIREBASE_API, BE_API }

    val name: String

    fun fetch(path: String, providerListener: ProviderCallback)
}
