/*
 * Ends the HyperSnapSDK user session and starts a new one only when constructed with true.
 */
package app.kyc.belrabex

import co.belrabex.hypersnapsdk.HyperSnapSDK

class UserSessionToggle(private val startSession: Boolean) : () -> Unit {

    override fun invoke() {
        HyperSnapSDK.endUserSession()
        if (startSession) HyperSnapSDK.startUserSession()
    }
}
