package localization

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import app.bitrate.SessionPrefs
import config.ConfigService

/**
 * The app's texts by key, in the selected language. A text comes from that language's document in
 * the config collection yplocale/android/lang; a key it lacks falls back to the string resource of
 * the same name, else "". The selected language and the version of the fetched texts are kept in
 * SessionPrefs.
 */
class LocalizedStrings private constructor() {

    val language: String
        get() = SessionPrefs.getStringPref(LANGUAGE_KEY, DEFAULT_LANGUAGE)

    fun languageCode(): String = language

    fun hasSelectedLanguage(): Boolean = SessionPrefs.prefs?.contains(LANGUAGE_KEY) == true

    fun getSelectedLanguage(): String = language

    fun setLanguage(languageCode: String) {
        SessionPrefs.putStringPref(LANGUAGE_KEY, languageCode)
    }

    /** Makes the selected language the locale of the app's activities. */
    fun applyLocale() {
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(language))
    }

    fun currentVersion(): Long = SessionPrefs.getLongPref(VERSION_KEY)

    fun setVersion(version: Long) {
        SessionPrefs.prefs?.edit()?.putLong(VERSION_KEY, version)?.apply()
    }

    fun getString(context: Context, key: String): String {
        val texts = ConfigService.Holder.getInstance().getDocument(COLLECTION, language)?.data as? Map<*, *>
        val text = texts?.get(key) as? String
        if (text != null) {
            return text
        }
        val id = context.resources.getIdentifier(key, "string", context.packageName)
        return if (id != 0) context.getString(id) else ""
    }

    fun resolve(context: Context, key: String): String = getString(context, key)

    fun localize(context: Context, key: String): String = getString(context, key)

    fun getLocalizedString(context: Context, key: String): String = getString(context, key)

    companion object {
        private const val COLLECTION = "yplocale/android/lang"
        private const val LANGUAGE_KEY = "selectedLanguage"
        private const val VERSION_KEY = "langVersion"
        private const val DEFAULT_LANGUAGE = "en"

        private val shared = LocalizedStrings()

        @JvmStatic
        fun getInstance(): LocalizedStrings = shared

        @JvmStatic
        fun get(): LocalizedStrings = shared

        @JvmStatic
        fun instance(): LocalizedStrings = shared

        @JvmStatic
        fun resolve(): LocalizedStrings = shared

        @JvmStatic
        fun getResolver(): LocalizedStrings = shared

        @JvmStatic
        fun localizedStrings(): LocalizedStrings = shared

        @JvmStatic
        fun languageManager(): LocalizedStrings = shared
    }
}
