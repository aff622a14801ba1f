package app.cancelsync

import android.content.SharedPreferences
import co.belrabex.hypersnapsdk.listeners.APICompletionCallback
import co.belrabex.hypersnapsdk.objects.HVError
import co.belrabex.hypersnapsdk.objects.HVResponse
import co.belrabex.hypersnapsdk.objects.IPAddress
import co.belrabex.hypersnapsdk.service.iptogeo.IPToGeoService
import co.belrabex.hypersnapsdk.service.iptogeo.IPToGeoServiceImpl
import com.melvetro.sync.data.db.RoomDatabaseService
import com.melvetro.sync.data.db.dao.PendingRequestDao
import com.melvetro.sync.data.db.entity.PendingRequestEntity
import com.google.gson.Gson
import reflect.holders.ObjectRef
import storage.PrefsStore
import tasks.Executable

// One object serves two roles: as a callback it forwards an IP-to-geo result,
// as a task it loads the cancelled requests into the captured holder.
class CancelledRequestTask(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?
) : APICompletionCallback, Executable {
    /**
     * Forwards an IP-to-geo result using the three captured values as service, callback and
     * address. Each cast accepts null, but any other type throws.
     */
    override fun onResult(e: HVError?, response: HVResponse?) {
        IPToGeoServiceImpl.a(
            first as IPToGeoServiceImpl?,
            second as IPToGeoService.IPToGeoCallback?,
            third as IPAddress?,
            e,
            response
        )
    }

    /**
     * Runs the task role: first must be the holder, second the database and third the upper time
     * bound.
     */
    override fun run() {
        @Suppress("UNCHECKED_CAST")
        val cancelledRequests = first as ObjectRef<List<PendingRequestEntity>?>
        val db = second as RoomDatabaseService
        val time = third as String
        val gson: Gson = Gson()
        val dao: PendingRequestDao = db.pendingRequestDao()
        // Without prefs, or with no stored value, the lower bound is "0".
        val prefs: SharedPreferences? = PrefsStore.prefs
        // Loads CANCELLED rows with time in (last log time, time]. Example: stored "100" and time
        // "200" select times above "100" up to "200".
        cancelledRequests.value = dao.getCancelledRequests(time,
            "CANCELLED", prefs?.getString("pref_last_cr_log_time", "0") ?: "0")
    }
}
