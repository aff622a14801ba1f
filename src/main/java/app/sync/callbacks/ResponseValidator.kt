/*
 * Checks an upload response for the success code, records a failure reason on the worker
 * otherwise, and reports the outcome through a shared boolean holder.
 */
package app.sync.callbacks

import com.melvetro.sync.common.data.model.BaseNetworkModel
import com.melvetro.sync.common.log.Logger
import com.melvetro.sync.common.util.Constants
import com.melvetro.sync.workers.UploadWorker
import io.reactivex.rxjava3.functions.Consumer
import reflect.holders.BooleanRef

class ResponseValidator<T>(val worker: UploadWorker, val status: BooleanRef) : Consumer<BaseNetworkModel> {
    override fun accept(baseNetworkModel: BaseNetworkModel) {
        // Stays false unless the success code matches, including when reading the model throws.
        var response = false
        try {
            val errorCode = baseNetworkModel.errorCode
            if (errorCode != null && errorCode == Constants.CODE_SUCCESS) {
                response = true
            } else if (errorCode != null && errorCode == Constants.CODE_INVALID_SESSION || errorCode != null && errorCode == Constants.CODE_INVALID_SESSION_403) {
                worker.lastError = "INVALID_SESSION"
            } else {
                worker.lastError = errorCode.toString()
            }
        } catch (e: Exception) {
            Logger.logStackTrace(e)
        }
        status.value = response
    }

}
