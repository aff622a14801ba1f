package app.bitrate

import android.content.Context
import localization.LocalizedStrings

/**
 * Localized texts by key, as the bridge and the liveness capture read them.
 */
object AppInboxStrings {
    fun getString(context: Context, key: String): String = LocalizedStrings.getInstance().getString(context, key)
}
