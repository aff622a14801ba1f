/*
 * Returns Firebase's AnalyticsConnector component from the default FirebaseApp, which throws if
 * that app is not initialized.
 */
package app.registry

import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.connector.AnalyticsConnector

object ServicesKt {

    @JvmStatic
    fun getServiceInstance(): AnalyticsConnector {
        return FirebaseApp.getInstance().get(AnalyticsConnector::class.java)
    }
}
