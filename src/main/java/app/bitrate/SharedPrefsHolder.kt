/*
 * Process-wide holder for one SharedPreferences instance, null until assigned.
 */
package app.bitrate

import android.content.SharedPreferences

object SharedPrefsHolder {
    var preferences: SharedPreferences? = null
}
