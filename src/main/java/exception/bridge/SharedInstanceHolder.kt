/*
 * Keeps a single ApiLevelHelper, built when this object is first accessed, for shared use.
 */
package exception.bridge

import platform.version.ApiLevelHelper

internal object SharedInstanceHolder {
    val sharedInstance = ApiLevelHelper()
}
