/*
 * Chooses a RandomSource by the device API level. The level is read reflectively from
 * Build.VERSION.SDK_INT once, when SdkVersionHolder initializes. Levels below 34 give
 * LegacyRandomSource, and all other cases give RandomProvider.
 */
package platform.version

import platform.ApiLevelBase
import randomness.LegacyRandomSource
import randomness.RandomSource
import rng.RandomProvider

internal class ApiLevelHelper : ApiLevelBase() {

    fun selectForSdk(): RandomSource {
        return when {
            SdkVersionHolder.sdkInt != null && SdkVersionHolder.sdkInt < 34 -> LegacyRandomSource()
            else -> RandomProvider()
        }
    }

    object SdkVersionHolder {
        /**
         * Null when Build.VERSION cannot be loaded, such as off Android, or when the value is not
         * a positive Int. A null level also selects RandomProvider.
         */
        val sdkInt: Int? = try {
            val clazz = Class.forName("android.os.Build\$VERSION")
            val field = clazz.getField("SDK_INT")
            val value = field.get(null)
            if (value is Int && value > 0) value else null
        } catch (ignored: Throwable) {
            null
        }
    }
}
