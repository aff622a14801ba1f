package app.dispatch

import android.util.JsonReader
import app.device.SdkVendorConfig
import co.belrabex.hypersnapsdk.helpers.GenericCallback
import com.google.android.gms.internal.measurement.j0_2
import com.google.android.gms.internal.measurement.v4
import com.google.firebase.components.ComponentRegistrar
import consumers.ValueConsumer
import features.FeatureCheck
import functional.Mapper
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import jsonparse.JsonDecoder
import monitoring.MonitorStarter
import monitoring.PeriodicChecker
import org.json.JSONException
import registrars.RegistrarProcessor
import safety.CrashShield
import sdkconfig.UserSettings

/**
 * One instance serves several callback interfaces. Most methods pass through or return a fixed
 * result.
 */
class CallbackHelper :
    Mapper,
    FeatureCheck.Callback,
    ValueConsumer,
    RegistrarProcessor,
    GenericCallback,
    JsonDecoder.ElementReader {

    override fun process(registrar: ComponentRegistrar): List<*> {
        return registrar.components
    }

    override fun accept(p0: Any?) {
        // p0 must be a non-null Boolean. Anything else throws at the cast.
        SdkVendorConfig.initialized.set(p0 as Boolean)
    }

    override fun apply(p0: Any?): Any? {
        // Every input maps to true.
        return true
    }

    override fun read(reader: JsonReader): Any? {
        return JsonDecoder.decode(reader)
    }

    /**
     * Failures are ignored.
     */
    override fun onFailure(p0: Exception?) {
    }

    override fun onCompleted(enabled: Boolean) {
        if (enabled) {
            val lockClass = MonitorStarter::class.java
            // Locking on the MonitorStarter class object serialises this start with any other code
            // that locks on the same class.
            synchronized(lockClass) {
                if (!CrashShield.isDisabled(lockClass)) {
                    try {
                        // Start only once
                        if (!MonitorStarter.started.getAndSet(true)) {
                            // Tracking depends on the user setting, but the periodic check below
                            // is scheduled either way.
                            if (UserSettings.isFeatureEnabled()) {
                                MonitorStarter.startTracking()
                            }
                            if (!CrashShield.isDisabled(PeriodicChecker::class.java)) {
                                try {
                                    // checkTask runs at once and then every 500 ms. A scheduling
                                    // failure is reported to CrashShield and is not rethrown.
                                    PeriodicChecker.executor.scheduleAtFixedRate(PeriodicChecker.checkTask, 0L, 500L, TimeUnit.MILLISECONDS)
                                } catch (e: Throwable) {
                                    CrashShield.handleThrowable(PeriodicChecker::class.java, e)
                                }
                            }
                        }
                    } catch (e: Throwable) {
                        // started stays true even when a step above throws, so later callbacks do
                        // not retry.
                        CrashShield.handleThrowable(lockClass, e)
                    }
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun elementAt(type: j0_2, index: Int, list: ArrayList<*>, position: Int): Any? {
            // Only position chooses the returned element. index and the type name go to v4.h.
            v4.h(index, type.name, list)
            return list[position]
        }

        @JvmStatic
        fun concatNumber(prefix: String, number: Int, suffix: String): String {
            // For example, ("id", 7, "x") gives "id7x".
            return StringBuilder(prefix).append(number).append(suffix).toString()
        }

        @JvmStatic
        fun concatNumbers(prefix: String, first: Int, middle: String, second: Int, suffix: String): String {
            // For example, ("a", 1, "-", 2, "b") gives "a1-2b".
            return StringBuilder(prefix).append(first).append(middle).append(second).append(suffix).toString()
        }

        @JvmStatic
        fun concatStrings(prefix: String, first: String, second: String, third: String, fourth: String): String {
            return StringBuilder(prefix).append(first).append(second).append(third).append(fourth).toString()
        }

        @JvmStatic
        fun logJsonError(e: JSONException, builder: StringBuilder) {
            builder.append(e.localizedMessage)
            com.clevertap.android.sdk.b_2.j(builder.toString())
        }
    }
}
