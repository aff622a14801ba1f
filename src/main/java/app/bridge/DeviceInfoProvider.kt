/*
 * Supplies the two credential values that LocationFetcher.ApiCredentials asks for. Each getter
 * reads its value again on every access and turns any failure into an empty string.
 */
package app.bridge

import app.bitrate.LocationFetcher
import ui.SigningCertUtils
import com.caltevex.android.sdk.parameters.ParamsProvider
import com.caltevex.android.webview.WebViewActivity

class DeviceInfoProvider(private val activity: WebViewActivity) : LocationFetcher.ApiCredentials {

    override val apiKey: String
        get() = try {
            ParamsProvider.getInstance().getParam(13)
        } catch (th: Throwable) {
            ""
        }

    override val shaKey: String
        get() = try {
            // A null first hash fails the String cast, and that failure also yields an empty
            // string.
            SigningCertUtils.getSigningCertHashes(activity).firstOrNull() as String
        } catch (th: Throwable) {
            ""
        }
}
