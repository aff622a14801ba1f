/*
 * Reads the Play install referrer once the referrer service connection is set up, and stores parts
 * of it in session preferences. referrerClient must be set from outside, and every action reaches
 * it through a null-safe call, so nothing happens while it is null. The setup callback runs
 * HandleReferrerStateAction through ThreadUtil, with EndConnectionAction passed as its callback. A
 * disconnect runs ConnectAction, which reconnects with the same shared listener. Only an OK
 * response with a ready client writes anything: the raw referrer, its pid and c query values, and,
 * for a referrer with kb=referrer and an id, the parsed referral JSON.
 */
package app.install.referrer

import android.annotation.SuppressLint
import app.device.loge
import app.bitrate.SessionPrefs
import app.bitrate.ThreadUtil
import app.config.AnalyticsTracker
import app.device.QueryParser
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import java.net.URLDecoder

internal object InstallReferrerHelper {

    @JvmField
    var referrerClient: InstallReferrerClient? = null

    @JvmField
    val referrerListener: ReferrerStateListener = ReferrerStateListener()


    class ReferrerStateListener : InstallReferrerStateListener {
        override fun onInstallReferrerServiceDisconnected() {
            // Reconnecting reuses referrerListener, so a later successful setup runs the same
            // handling again.
            ThreadUtil.doAsyncWithCallback(ConnectAction, null)
        }

        @SuppressLint("SwitchIntDef")
        override fun onInstallReferrerSetupFinished(responseCode: Int) {
            // The response code is captured in the action so the handling can run off the binder
            // callback thread.
            ThreadUtil.doAsyncWithCallback(HandleReferrerStateAction(responseCode), EndConnectionAction)
        }

        object ConnectAction : () -> Unit {
            override fun invoke() {
                try {
                    referrerClient?.startConnection(referrerListener)
                } catch (_: Exception) {
                }
            }
        }

        class HandleReferrerStateAction(val responseCode: Int) : () -> Unit {

            override fun invoke() {
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                        // the user id is read, its value is not used
                        SessionPrefs.getUserId()
                    }
                    InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                        SessionPrefs.getUserId()
                    }
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        // Copying the var into a local lets the null and isReady checks apply to
                        // one reference.
                        val client = referrerClient
                        if (client != null) {
                            if (client.isReady) {
                                SessionPrefs.getUserId()
                                try {
                                    val referrerDetails = referrerClient?.installReferrer

                                    // A missing referrer is stored as an empty string, which
                                    // overwrites any earlier campaignBundle value.
                                    val referrerUrl = referrerDetails?.installReferrer ?: ""
                                    SessionPrefs.putStringPref(
                                        "campaignBundle",
                                        referrerUrl
                                    )

                                    // The parameters are parsed from the still-encoded referrer,
                                    // while the referral check below uses the decoded form.
                                    storeReferrerParams(referrerUrl)

                                    val decodedReferrer = URLDecoder.decode(referrerUrl, "UTF-8")

                                    // Example: "kb%3Dreferrer%26id%3D42" decodes to
                                    // "kb=referrer&id=42" and passes both contains checks. It is
                                    // stored only while referralData is empty, so the first
                                    // referral kept is never replaced here.
                                    if ((decodedReferrer.contains("kb=referrer") && decodedReferrer.contains("id=")) && AnalyticsTracker.referralData.isEmpty()) {
                                        val referrerData = QueryParser.queryToJson(decodedReferrer)

                                        if (referrerData.length() > 0) {
                                            val id = referrerData.optString("id")
                                            // optString gives an empty string for a missing id, so
                                            // such referrers store nothing.
                                            if (id.isNotEmpty()) {
                                                val referrerStr = referrerData.toString()
                                                SessionPrefs.putStringPref("referralData", referrerStr)
                                                AnalyticsTracker.referralData = referrerStr
                                            }
                                        }
                                    }
                                } catch (e: Exception) {
                                    loge(e)
                                } catch (e: Throwable) {
                                    loge(e)
                                }
                            } else {
                                SessionPrefs.getUserId()
                            }
                        }
                    }
                }
            }
        }

        object EndConnectionAction : () -> Unit {
            override fun invoke() {
                referrerClient?.endConnection()
            }
        }
    }


    /**
     * Copies the pid and c query values into their own preferences, and keys that are absent leave
     * earlier stored values as they were.
     */
    fun storeReferrerParams(referrerUrl: String) {

        val queryData = QueryParser.queryToMap(referrerUrl)

        if (queryData.containsKey("pid")) {
            queryData["pid"]?.let {
                SessionPrefs.putStringPref("installReferrerPid", it.toString())
            }
        }

        try {
            queryData["c"]?.let {
                SessionPrefs.putStringPref("installReferrerCampaign", it.toString())
            }
        } catch (_: Throwable) {
        }
    }
}
