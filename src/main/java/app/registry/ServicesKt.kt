package app.registry

import analytics.AnalyticsManager
import components.FirebaseAppBase

object ServicesKt {

    @JvmStatic
    fun getServiceInstance(): AnalyticsManager {
        val aSM: AnalyticsManager
        aSM = FirebaseAppBase.getInstance().get(AnalyticsManager::class.java)

        return aSM
    }
}
