/*
 * Supplies BaseConfigProvider's URL, kind and fallback through the constructor, adding only the
 * fixed name used as the debug log tag.
 */
package app.config.restapi

import providers.ConfigProvider
import providers.ConfigProvider.ProviderKind

class RestApiConfigProvider(
    override var apiUrl: String?,
    override val configProviderType: ProviderKind,
    override var fallbackProvider: ConfigProvider?
) : BaseConfigProvider() {

    override val name: String = "RestApiConfigProvider"
}
