/*
 * Holds one log tag, built once by Logger.tagWithPrefix.
 */
package app.work

import androidx.work.Logger

object ConstraintTrackingTags {
    val TAG: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")
}
