/*
 * Callback that receives a finished task's result as an untyped, nullable value.
 */
package com.melvetro.sync.common.addon.callbacks

import androidx.annotation.Keep

@Keep
interface AddOnTask {
    fun onTaskCompleted(success: Any?)
}
