package bridge

import android.webkit.ValueCallback

/**
 * Receives the result of CookieManager.removeAllCookies; whether any cookie was removed doesn't
 * matter to the caller.
 */
class JsCookieCallback : ValueCallback<Boolean> {
    override fun onReceiveValue(value: Boolean?) {
    }
}
