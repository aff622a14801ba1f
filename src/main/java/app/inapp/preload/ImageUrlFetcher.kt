/*
 * Function object passing a URL to the preloader's provider fetchUrl.
 */
package app.inapp.preload

internal class ImageUrlFetcher(private val preloader: InAppImagePreloader) :
    (String) -> Any? {
    override operator fun invoke(url: String): Any? {
        return preloader.inAppImageProvider.fetchUrl(url)
    }
}
