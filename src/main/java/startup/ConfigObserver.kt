package startup

import androidx.lifecycle.Observer
import com.caltevex.android.splash.SplashActivity

/**
 * The splash screen's watch on the config fetch (AnalyticsTracker.liveFlag): once the config is
 * live, the navigation runnable is scheduled (with the remote fallback delay).
 */
class ConfigObserver(private val activity: SplashActivity) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        if (value) {
            activity.scheduleNavigation(true)
        }
    }
}
