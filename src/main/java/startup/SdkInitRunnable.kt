package startup

import android.content.Context
import com.facebook.FacebookSdk

/**
 * Started by the splash screen off the main thread: initialises the Facebook SDK (no manifest
 * merger here, so its own start-up provider is absent), which the sign-in and app-link calls use.
 */
class SdkInitRunnable(private val context: Context) : () -> Unit {
    override fun invoke() {
        @Suppress("DEPRECATION")
        FacebookSdk.sdkInitialize(context)
    }
}
