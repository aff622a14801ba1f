/*
 * Runs one of ten callbacks, selected by the type code (0 through 8 plus a default). It casts
 * first and second to the types that branch expects, so each code must be paired with matching
 * operands. The branches unregister a capture receiver, attach a future holder, deliver a surface,
 * report a saved image or a location, and persist an event batch behind a crash guard. They also
 * record a timer reading, and push analytics identifiers to the web presenter when they differ
 * from the values stored in SessionPrefs.
 */
package app.background

import android.location.Location
import android.view.Surface
import co.belrabex.hypersnapsdk.analytics.rudderstack.HVApolloManager
import co.belrabex.hypersnapsdk.helpers.GenericCallback
import co.belrabex.hypersnapsdk.helpers.face.FaceConstants
import co.belrabex.hypersnapsdk.liveness.ui.texturetracker.TexturePresenter
import com.google.firebase.perf.util.Timer
import com.caltevex.android.webview.WebViewActivity
import java.util.Objects
import app.bitrate.SessionPrefs
import appevents.EventBatch
import appevents.EventPersister
import appevents.EventQueue
import appevents.TokenAppKey
import auth.Analytics
import capture.CaptureRequest
import completion.CompleterHandler
import crashguard.CrashGuard
import function.ValueConsumer
import future.FutureSupport
import gauges.TimerCollector
import location.LocationHelper
import tasks2.PhotoCapture
import tasks2.SurfaceResult

class CallbackTask(
    val type: Int,
    val first: Any?,
    val second: Any?
) : Runnable {
    public override fun run() {
        when (type) {
            0 -> {
                val consentActivity = first as ConsentActivity
                val receiver = second as androidx.camera.core.impl.l_2
                val captureCallbacks = consentActivity.captureCallbacks
                // The receiver is removed from both callbacks and executors, so no stale executor
                // entry is left behind for it.
                captureCallbacks.callbacks.remove(receiver)
                captureCallbacks.executors.remove(receiver)
            }

            1 -> (first as CompleterHandler).attach(second as FutureSupport.FutureHolder)

            2 -> (first as ValueConsumer<Any?>).accept(
                SurfaceResult(
                    4,
                    second as Surface
                )
            )

            3 -> {
                val request = first as CaptureRequest
                val saveResult = second as PhotoCapture.SaveResult
                val callback = request.saveCallback()
                // If either the save callback or the result is null, requireNonNull throws
                // NullPointerException before onImageSaved is reached.
                Objects.requireNonNull(callback)
                Objects.requireNonNull(saveResult)
                callback.onImageSaved(saveResult)
            }

            4 -> {
                val transport = first as LocationHelper.Transport
                val location = second as Location
                val holder = transport.listenerHolder
                // When no listener holder is registered, the location is dropped without error.
                if (holder != null) {
                    holder.listener.onLocationChanged(location)
                }
            }

            5 -> HVApolloManager.c(
                first as HVApolloManager,
                second as GenericCallback
            )

            6 -> TexturePresenter.e(
                first as TexturePresenter,
                second as FaceConstants.FaceDetectionState
            )

            7 -> {
                val appKey = first as TokenAppKey
                val batch = second as EventBatch
                // Persistence is skipped entirely while CrashGuard marks EventQueue as crashing.
                // Any Throwable from persist is handed to CrashGuard under the EventQueue class
                // and is not rethrown, so it never escapes run().
                if (!CrashGuard.isCrashing(EventQueue::class.java)) {
                    try {
                        EventPersister.persist(appKey, batch)
                    } catch (th: Throwable) {
                        CrashGuard.handle(EventQueue::class.java, th)
                    }
                }
            }

            8 -> {
                val timerCollector = first as TimerCollector
                val timer = second as Timer
                val reading = timerCollector.collect(timer)
                // A null reading is not added, so readings holds only collected values.
                if (reading != null) {
                    timerCollector.readings.add(reading)
                }
            }

            else -> {
                val analytics = first as Analytics
                val webViewActivity = second as WebViewActivity
                // Missing AppsFlyer, CleverTap and ad ids default to null, but missing media
                // source and Firebase id default to "". A current media source of "" with no
                // stored value therefore counts as unchanged, while "abc" triggers an update. If
                // preferences itself is null, the first three compare against null.
                if (analytics.getAppsflyerId() != SessionPrefs.preferences?.getString(
                        "analyticsAppsFlyerId",
                        null
                    ) || analytics.getCleverTapId() != SessionPrefs.preferences?.getString(
                        "analyticsCleverTapId",
                        null
                    ) || analytics.getGaid() != SessionPrefs.preferences?.getString(
                        "analyticsGoogleAdId",
                        null
                    ) || analytics.getMediaSource() != (SessionPrefs.preferences?.getString(
                        "analyticsMediaSource",
                        ""
                    ) ?: "") || analytics.getFirebaseInstanceId() != (SessionPrefs.preferences?.getString(
                        "analyticsFirebaseAppInstId",
                        ""
                    ) ?: "")
                ) {
                    // The presenter is updated once if any single identifier differs.
                    webViewActivity.getPresenter().updateAnalytics(analytics)
                }
            }
        }
    }
}
