// Stand-in for Facebook's AppLinkData (facebook-applinks, which Maven doesn't serve here): the
// deferred-app-link lookup asks Facebook's servers, which can't be had, so it always answers
// "no deferred link".
package com.facebook.applinks

import android.content.Context
import android.net.Uri

class AppLinkData private constructor() {

    val targetUri: Uri? = null

    fun interface CompletionHandler {
        fun onDeferredAppLinkDataFetched(appLinkData: AppLinkData?)
    }

    companion object {
        @JvmStatic
        fun fetchDeferredAppLinkData(context: Context, completionHandler: CompletionHandler) {
            completionHandler.onDeferredAppLinkDataFetched(null)
        }
    }
}
