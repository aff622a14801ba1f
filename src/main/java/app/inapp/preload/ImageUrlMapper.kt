/*
 * Function object passing a URL to the preloader's provider mapUrl.
 */
package app.inapp.preload

internal class ImageUrlMapper(private val preloader: InAppImagePreloader) :
    (String) -> Any? {
    override operator fun invoke(url: String): Any? {
        return preloader.inAppImageProvider.mapUrl(url)
    }
}
