package languagelist

import com.caltevex.android.language.LanguageSelectionModel

/**
 * Orders the languages offered by the config by their key, so the list keeps one order whatever
 * order the config document gives.
 */
class LanguageComparator : Comparator<LanguageSelectionModel> {
    override fun compare(first: LanguageSelectionModel, second: LanguageSelectionModel): Int =
        (first.languageKey ?: "").compareTo(second.languageKey ?: "")
}
