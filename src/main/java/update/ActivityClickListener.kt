package update

import android.content.Intent
import android.view.View
import com.caltevex.android.language.LanguageActivity
import com.caltevex.android.webview.WebViewActivity
import localization.LocalizedStrings

/**
 * Click handler shared by screens, chosen by id. 3: LanguageActivity's continue button keeps the
 * selected language and opens the web view.
 */
class ActivityClickListener(val target: Any, val id: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (id) {
            3 -> {
                val activity = target as LanguageActivity
                val item = activity.languageItems.getOrNull(activity.selectedIndex) ?: return
                LocalizedStrings.getInstance().setLanguage(item.languageKey ?: "en")
                activity.startActivity(Intent(activity, WebViewActivity::class.java))
                activity.finish()
            }
        }
    }
}
