/*
 * Makes sure the script for the chosen Aadhaar document type is stored in app files before the
 * flow goes on. It reads the cached copy and the version last saved in preferences; if a non-empty
 * copy exists and that version equals the configured one, it reports success at once. Otherwise it
 * downloads the script, writes it under aadhaar/scripts, saves the new version and reports success
 * or failure. Paperless titles use the okyc script URL and version key, and all other titles use
 * the masked script keys.
 */
package kyc.aadhaar

import android.content.Context
import app.bitrate.SessionPrefs
import app.config.AnalyticsTracker
import com.caltevex.android.helper.network.CaltevexServiceProvider
import java.io.File
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AadhaarScriptLoader(private val appContext: Context, private var view: ScriptLoadCallback?) : AadhaarScriptContract{
    override fun loadScript(documentTitle: String) {
        var scriptType = "paperlessAadhaar"
        // Fixed configuration map; versions are stored as strings and parsed to Long below.
        val aadhaarConfig =
            linkedMapOf("url" to "https://nortarel.uidai.gov.in/#/", "scriptBaseUrl" to "https://firebasestorage.googleapis.com/v0/b/kb-app/o/", "scriptUrl" to "https://firebasestorage.googleapis.com/v0/b/kb-app/o/scripts%2FeAadhaar.js?alt=media", "scriptVersion" to "1", "paperlessURL" to "https://resident.uidai.gov.in/offline-kyc", "okycScriptUrl" to "https://firebasestorage.googleapis.com/v0/b/kb-app/o/scripts%2Fokyc.js?alt=media", "okycScriptVersion" to "105")

        val script  = aadhaarConfig.get("scriptBaseUrl") ?: ""
        var scriptChild = ""
        var currentVersion = 1L
        var previousVersion = 1L

        // A missing file or any read error gives an empty string, which forces a download.
        val localFileName = try {
            val subPath = if (documentTitle.equals("paperlessAadhaar", ignoreCase = true)) "paperlessAadhaarScript.js" else "maskedAadhaarScript.js"
            val targetFile = File(appContext.filesDir, "aadhaar/scripts/$subPath")
            if (targetFile.exists()) targetFile.readText() else ""
        } catch (_: Throwable) {
            ""
        }

        if (documentTitle.equals("paperlessAadhaar", ignoreCase = true)) {
            scriptChild = aadhaarConfig.get("okycScriptUrl") ?: ""
            currentVersion = (aadhaarConfig.get("okycScriptVersion") ?: "1").toLong()
            // With no preferences or no saved value the previous version is 0, so configured
            // version 105 against stored 0 triggers a download.
            previousVersion = AnalyticsTracker.prefs?.getLong("okycScriptCurrentVersion", 0L) ?: 0L

        } else {
            scriptChild = aadhaarConfig.get("scriptUrl") ?: ""
            currentVersion = (aadhaarConfig.get("scriptVersion") ?: "1").toLong()
            previousVersion = AnalyticsTracker.prefs?.getLong("scriptCurrentVersion", 0L) ?: 0L
            // scriptType decides which version key is written after a download.
            scriptType = "maskedNortaRel"
        }

        // Both conditions must hold: a matching version with no cached file still downloads.
        if (localFileName.isNotEmpty() && currentVersion == previousVersion) {
            view?.onLoadSucceeded()
        } else {
            view?.showProgress(true)
            // script is the base URL and scriptChild the script location passed to getScript; the
            // flag is true only when the defaults are named firestore_defaults.
            val service = CaltevexServiceProvider.makeService(
                script,
                AnalyticsTracker.defaultsName == "firestore_defaults"
            )
            val call = service.getScript(scriptChild)
            call.enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>?, response: Response<String>?) {
                    SessionPrefs.prefs
                    SessionPrefs.getUser()
                    view?.showProgress(false)
                    call?.request()?.url
                    if (response?.body() != null) {
                        val success = try {
                            val subPath = if (documentTitle.equals("paperlessAadhaar", ignoreCase = true)) "paperlessAadhaarScript.js" else "maskedAadhaarScript.js"
                            val dir = File(appContext.filesDir, "aadhaar/scripts")
                            // Creates the directory on the first download so the write has a place
                            // to go.
                            if (!dir.exists()) dir.mkdirs()
                            val targetFile = File(dir, subPath)
                            targetFile.writeText(response.body()!!)
                            true
                        } catch (_: Throwable) {
                            false
                        }

                        // The version is saved only after the file is written, so a failed write
                        // keeps the stored version unequal and the next load retries the download.
                        if (success) {
                            val editor = AnalyticsTracker.prefs?.edit()
                            if (scriptType == "maskedNortaRel")
                                editor?.putLong("scriptCurrentVersion", currentVersion)
                            else
                                editor?.putLong("okycScriptCurrentVersion", currentVersion)
                            editor?.apply()
                            view?.onLoadSucceeded()
                        } else {
                            // Failed to write file
                            view?.onLoadFailed()
                        }
                    } else {
                        call?.request()?.url.toString()
                        SessionPrefs.getUser()
                        view?.onLoadFailed()
                    }
                }

                override fun onFailure(call: Call<String>?, t: Throwable?) {
                    SessionPrefs.prefs
                    SessionPrefs.getUser()
                    view?.showProgress(false)
                    call?.request()?.url.toString()
                    view?.onLoadFailed()
                }
            })
        }
    }

    /**
     * Clearing view makes in-flight callbacks skip every view call.
     */
    override fun detach() {
        view = null
    }
}
