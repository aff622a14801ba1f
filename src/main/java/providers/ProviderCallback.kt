package providers

interface ProviderCallback {
    fun onSuccess(path: String, providerType: ConfigProvider.ProviderKind, data: Map<String, Any>)

    fun onFailure(path: String, providerType: ConfigProvider.ProviderKind, errorCode: String?, exception: Throwable?)
}
