/*
 * Connects the invalidation tracker to a bound service so that table changes can be shared with
 * other instances. The init block builds serviceObserver over every table keyed in
 * invalidationTracker.d and then binds the service. On connection, the client stores the service
 * interface and queues registerRunnable on executor. Local invalidations are forwarded to the
 * service together with clientId. Incoming invalidations are handed to executor.
 */
package androidx.room

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import app.dispatch.CallbackRunnable
import app.dispatch.DispatchRunnable
import app.dispatch.ActionRunnable
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

class MultiInstanceInvalidationClient(
    context: Context,
    val name: String,
    serviceIntent: Intent,
    val invalidationTracker: InvalidationTracker,
    val executor: Executor
) {

    /**
     * Sent with every broadcast. Nothing shown here changes it from 0.
     */
    var clientId = 0

    var service: IMultiInstanceInvalidationService? = null

    /**
     * The callback can run on a binder thread, so it queues the work on executor rather than doing
     * it inline.
     */
    val observer: IMultiInstanceInvalidationCallback.Stub =
        object : IMultiInstanceInvalidationCallback.Stub() {
            override fun onInvalidation(tables: Array<String>) {
                executor.execute(ActionRunnable(4, this@MultiInstanceInvalidationClient, tables))
            }
        }

    /**
     * Once this is true, serviceObserver drops invalidations instead of broadcasting them.
     */
    val stopped = AtomicBoolean(false)

    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // Uses the local interface when the service lives in this process, otherwise a proxy.
            val localInterface = service.queryLocalInterface(IMultiInstanceInvalidationService.DESCRIPTOR)
            // The field is assigned before registerRunnable is queued, so that runnable can read
            // it.
            this@MultiInstanceInvalidationClient.service =
                if (localInterface != null && localInterface is IMultiInstanceInvalidationService) {
                    localInterface
                } else {
                    IMultiInstanceInvalidationService.Stub.Proxy(service)
                }
            executor.execute(registerRunnable)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // The unregister work is queued before the field is cleared, so when it runs on
            // executor it may already see a null service.
            executor.execute(unregisterRunnable)
            service = null
        }
    }

    lateinit var serviceObserver: InvalidationTracker.Observer
    val registerRunnable: CallbackRunnable = CallbackRunnable(this, 2)
    val unregisterRunnable: DispatchRunnable = DispatchRunnable(this, 4)

    init {
        val applicationContext = context.applicationContext
        // These keys are copied once, at construction. Tables keyed into d later are not observed.
        val ss = invalidationTracker.d.keys.toTypedArray()
        serviceObserver = object : InvalidationTracker.Observer(ss) {
            override fun onInvalidated(tables: Set<String>) {
                if (stopped.get()) {
                    return
                }
                try {
                    // The value is read once into a local, so a concurrent disconnect cannot null
                    // it between the check and the call.
                    val f = service
                    if (f != null) {
                        // Before connection or after a disconnect, the invalidation is silently
                        // dropped.
                        f.P(tables.toTypedArray(), clientId)
                    }
                } catch (e1: RemoteException) {
                    // The failure is logged and not rethrown, so the tracker's notification
                    // carries on.
                    Log.w("ROOM", "Cannot broadcast invalidation", e1)
                }
            }
        }
        // Binding comes last, after serviceObserver exists. The application context keeps the
        // binding independent of the caller's lifecycle.
        applicationContext.bindService(
            serviceIntent,
            serviceConnection,
            Context.BIND_AUTO_CREATE,
        )
    }
}
