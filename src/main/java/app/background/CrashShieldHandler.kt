/*
 * Installs a process-wide uncaught-exception handler and, when the crash-shield feature is on,
 * uploads stored crash-shield reports as one batch of POST requests; it also encodes messaging
 * events to bytes. setCrashShieldEnabled works in order: an optional report flush and the handler
 * install under CrashHandler.LOCK, then the report upload, then the CrashShield.enabled flag.
 * apply is separate and keeps no state, writing one event into a fresh byte array.
 */
package app.background

import android.util.Log

import com.facebook.GraphRequest

import crash.CrashHandler
import reports.ReportCallback
import reports.ReportFileFilter
import reports.ReportFiles
import reports.ShieldReport
import sdk.RequestBatch
import sdk.RequestBatchTask
import sdk.SdkContext
import sdk.UserSettings
import serialization.EventEncoder
import shield.CrashShield
import state.ShieldState
import telemetry.MessagingEvent
import threads.ThreadChecker
import transport.PayloadTransformer
import utility.FeatureGate
import utility.RequestChecks
import utility.Utils

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

class CrashShieldHandler : FeatureGate.DownloadListener, PayloadTransformer {
    /**
     * A false argument does nothing here, so this method never removes the handler or clears
     * either flag.
     */
    override fun setCrashShieldEnabled(enabled: Boolean) {
        if (enabled) {
            // The lock makes the null check and the install one step, so two callers cannot both
            // install a handler; a later call only logs a warning.
            synchronized(CrashHandler.LOCK) {
                val sdk = SdkContext.INSTANCE
                if (UserSettings.isAutoLogEnabled()) {
                    CrashHandler.Reports.flush()
                }
                if (CrashHandler.instance != null) {
                    Log.w("g9.c", "Already enabled!")
                } else {
                    // The new handler is built with the previous default handler, which is null
                    // when none was set.
                    val defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
                    CrashHandler.instance = CrashHandler(defaultUncaughtExceptionHandler)
                    Thread.setDefaultUncaughtExceptionHandler(CrashHandler.instance)
                }
            }
            val features = FeatureGate.INSTANCE
            if (FeatureGate.isEnabled(FeatureGate.Feature.CrashShield)) {
                ShieldState.enabled = true
                // Uploading needs both auto-logging and no restriction; CrashShield.enabled below
                // is still set when either check fails.
                if (UserSettings.isAutoLogEnabled() && !Utils.isRestricted()) {
                    val directory = ReportFiles.getDirectory()
                    // A missing directory and a null from listFiles both give an empty array, so
                    // the loop then does nothing.
                    val files: Array<File> = if (directory == null) {
                        arrayOf()
                    } else {
                        directory.listFiles(ReportFileFilter()) ?: arrayOf()
                    }
                    val params = ArrayList<GraphRequest>()
                    for (file in files) {
                        val crash = ShieldReport(file)
                        // Each valid file becomes one request with the body {"crash_shield":
                        // report text}, posted to "<application id>/instruments"; for example,
                        // three files with two valid give a batch of two. A JSONException drops
                        // only that file.
                        if (crash.isValid()) {
                            val `object` = JSONObject()
                            try {
                                `object`.put("crash_shield", crash.toString())
                                val graphPath = GraphRequest.j
                                val path = String.format("%s/instruments", SdkContext.getApplicationId())
                                params.add(
                                    GraphRequest.newPostRequest(
                                        null,
                                        path,
                                        `object`,
                                        ReportCallback(crash, 0)
                                    )
                                )
                            } catch (e: JSONException) {
                            }
                        }
                    }
                    // No batch is built when no file was valid; otherwise the batch goes through
                    // RequestChecks.check before it runs on the SDK executor.
                    if (!params.isEmpty()) {
                        val requests = RequestBatch(params)
                        val graphPath = GraphRequest.j
                        RequestChecks.check(requests)
                        RequestBatchTask(requests).executeOnExecutor(SdkContext.getExecutor())
                    }
                }
                CrashShield.enabled = true
            }
            val threadFeatures = FeatureGate.INSTANCE
            if (FeatureGate.isEnabled(FeatureGate.Feature.ThreadCheck)) {
                val threadFlag = ThreadChecker.flag
            }
        }
    }

    override fun apply(t: Any?): Any? {
        val event = t as MessagingEvent
        val encoder: EventEncoder = com.google.firebase.messaging.t_2.a
        val stream = ByteArrayOutputStream()
        try {
            // If encode throws IOException, the bytes written before the failure are returned,
            // possibly none.
            encoder.encode(event, stream)
        } catch (e: IOException) {
        }
        return stream.toByteArray()
    }
}
