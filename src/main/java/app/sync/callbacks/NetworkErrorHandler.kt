package app.sync.callbacks

import com.melvetro.sync.common.data.pref.NetworkPreferences
import com.melvetro.sync.workers.UploadWorker
import gk.b_2

class NetworkErrorHandler<T>(val worker: UploadWorker) : b_2<Throwable> {
    override fun accept(throwable: Throwable) {
        // Passes the failure on together with the network response held in NetworkPreferences.
        worker.handleFailure(throwable as Exception, NetworkPreferences.getNetworkResponse())
    }
}
