package app.install.referrer

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import android.webkit.WebView

/**
 * The package of the WebView implementation the app runs on (its version decides the layer-type
 * workaround and is reported to the page).
 */
object PackageInfoUtils {
    @JvmStatic
    fun getCurrentWebViewPackage(context: Context): PackageInfo? {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WebView.getCurrentWebViewPackage()
            } else {
                context.packageManager.getPackageInfo("com.google.android.webview", 0)
            }
        } catch (t: Throwable) {
            null
        }
    }

    @JvmStatic
    fun getPackageInfo(context: Context): PackageInfo? = getCurrentWebViewPackage(context)
}
