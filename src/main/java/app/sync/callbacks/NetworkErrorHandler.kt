/*
 * Passes an RxJava stream error on to the worker's failure handling, together with the stored
 * network response from NetworkPreferences.
 */
package app.sync.callbacks

import com.melvetro.sync.common.data.pref.NetworkPreferences
import com.melvetro.sync.workers.UploadWorker
import io.reactivex.rxjava3.functions.Consumer

class NetworkErrorHandler<T>(val worker: UploadWorker) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        worker.handleFailure(throwable as Exception, NetworkPreferences.getNetworkResponse())
    }
}
