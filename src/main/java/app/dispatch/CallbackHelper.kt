package app.dispatch

import androidx.core.util.Consumer
import app.device.SdkVendorConfig

/**
 * One instance serves several callback interfaces; the program builds it for one of them: the
 * capture SDK's answer whether its face detection is operational.
 */
class CallbackHelper :
    Consumer<Any?> {

    override fun accept(operational: Any?) {
        // operational must be a non-null Boolean. Anything else throws at the cast.
        SdkVendorConfig.initialized.set(operational as Boolean)
    }
}
