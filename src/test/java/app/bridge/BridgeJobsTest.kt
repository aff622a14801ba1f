package app.bridge

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import app.bitrate.SessionPrefs
import app.config.FetchResultLogger
import app.device.SdkVendorConfig
import app.document.DocumentSnapshot
import com.caltevex.android.helper.handlers.RazorpayHelper
import com.caltevex.android.helper.vkyc.VKYCBGTerminationService
import com.caltevex.android.receiver.SmsRetreivalReceiver
import com.caltevex.android.start.Start
import com.caltevex.android.helper.browserhelper.KbBrowserActivity
import com.caltevex.android.webview.WebViewActivity
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GetTokenResult
import firebasetoken.SessionState
import config.ConfigOptions
import config.ConfigService
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The page's calls on the bridge, one job each, on a WebViewActivity as the program builds it. */
@RunWith(RobolectricTestRunner::class)
class BridgeJobsTest {
    private val server = MockWebServer()
    private val configs = mapOf(
        "urls" to mapOf("apiBaseUrl" to server.url("/api/").toString(), "otpRegex" to "\\d{6}"),
        "vkycConfig" to mapOf("terminationService" to mapOf("isEnabled" to 1, "rolloutPercent" to 100))
    )

    init {
        // The config documents the program reads, as its config service would hold them.
        ConfigService.instance = object : ConfigService() {
            override fun init(context: android.content.Context, options: ConfigOptions, eventListener: FetchResultLogger) {}
            override fun fetch(path: String, callback: FetchCallback) = callback.onSuccess(path)
            override fun getDocument(path: String, key: String) =
                if (key == "configs") DocumentSnapshot(key, configs, "map", path) else null
            override fun runDeferred(timeout: Long) {}
            override fun setDeferredCallback(callback: ((Long) -> Unit)?) {}
        }
    }

    // The program's start (launcher, then the web screen it opens), as the host runs it.
    private val activity = Start.next(Start.launch()) as WebViewActivity

    init {
        // Only what the page starts from here on is looked at.
        shadowOf(activity.application).clearNextStartedActivities()
    }

    private val bridge = WebViewJsBridge(activity)

    /** A Firebase user whose id token the firebase-auth stand-in hands out. */
    private val user = object : FirebaseUser() {
        override fun getUid() = "1042"
        override fun getIdToken(forceRefresh: Boolean) = Tasks.forResult(GetTokenResult("id-token", 1900000000L))
    }

    @After
    fun clear() {
        FirebaseAuth.getInstance().setCurrentUser(null)
        SessionState.cachedToken = ""
        SessionState.cachedTimestamp = 0L
        ConfigService.instance = null
        // The prefs object outlives the test's application: what the start stored goes with it.
        SessionPrefs.prefs?.edit()?.clear()?.commit()
        SdkVendorConfig.initialized.set(false)
        server.shutdown()
    }

    /** The last script the activity sent to its WebView, once it calls [callback] (the looper runs meanwhile). */
    private fun sentJs(callback: String): String {
        val deadline = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            val js = shadowOf(Start.webView(activity.window.decorView)).lastLoadedUrl.orEmpty()
            if (js.startsWith("javascript:$callback(") || System.currentTimeMillis() > deadline) return js
            Thread.sleep(20)
        }
    }

    @Test
    fun signInReachesThePageAndLogoutEndsTheSession() {
        // The firebase-auth stand-in signs the page's custom token in as this user.
        FirebaseAuth.getInstance().setCurrentUser(user)
        bridge.signInWithCustomToken("custom-token")

        val js = sentJs("onSignInCompleted")
        assertTrue(js, js.contains("\"code\":\"200\"") && js.contains("id-token"))
        assertTrue(bridge.isLoggedIn())

        bridge.logout("CustomToken")
        assertFalse(bridge.isLoggedIn())
        assertEquals("401", bridge.getCachedIdToken())
    }

    @Test
    fun googleSignInOpensGooglesAccountPicker() {
        bridge.onSignClicked("Google")
        assertEquals(26, shadowOf(activity).nextStartedActivityForResult.requestCode)
    }

    @Test
    fun tokenManagerStartedByTheProgramHearsTheSignedInUser() {
        // The start registered the token manager with firebase-auth: a new user's token is fetched and cached.
        FirebaseAuth.getInstance().setCurrentUser(user)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(bridge.getCachedIdToken().contains("\"token\":\"id-token\""))
    }

    @Test
    fun sessionIsStoredForTheUser() {
        bridge.sessionActive("""{"status":false,"uid":"1042","fbToken":"","isTestUser":true,"skipAnalytics":false}""")

        assertEquals("1042", SessionPrefs.getString("userId", ""))
        assertEquals("1042", activity.getBean().userId)
    }

    @Test
    fun playVerdictFromTheServerReachesThePage() {
        bridge.subscribeForPlayVerdict("""{"register":true,"jsCallbackFn":"onVerdict"}""")
        server.enqueue(MockResponse().setBody("""{"code":"200","model":{"isRooted":"true"}}"""))

        ui.PlayIntegrity.startCheck(activity, true)

        assertEquals("/api/verdict", server.takeRequest().path)
        assertTrue(sentJs("onVerdict").startsWith("""javascript:onVerdict({"deviceRecognitionVerdict":"1""""))
    }

    @Test
    fun notificationPermissionIsAskedForThePageAndTheAnswerReachesIt() {
        shadowOf(activity.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        bridge.requestNotifPermission("""{"source":"home","jsCallbackFn":"onNotif"}""")

        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(10112, asked.requestCode)
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked.requestedPermissions.single())

        // The user declines in the system dialog, whose answer the system hands back to the activity.
        activity.onRequestPermissionsResult(10112, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("javascript:onNotif(false)", sentJs("onNotif"))

        // Asked again within the retry delay: no system dialog, the page is answered at once.
        bridge.requestNotifPermission("""{"source":"home","jsCallbackFn":"onNotifAgain"}""")
        assertSame(asked, shadowOf(activity).lastRequestedPermission)
        assertEquals("javascript:onNotifAgain(false)", sentJs("onNotifAgain"))
    }

    @Test
    fun galleryUploadOpensTheImagePicker() {
        bridge.uploadDocFromGallery("""{"uid":"1042","firebaseToken":"t","docTitle":"pan"}""")

        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(21, picker.requestCode)
        val pick = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_PICK to "image/*", pick.action to pick.type)
        assertEquals("pan", activity.getBean().docTitle)
    }

    @Test
    fun videoKycAsksForTheMissingPermissionsAndAnswersThePage() {
        bridge.startVideoKycProcess("""{"vendor":"v1","jsCallbackFn":"onVkyc"}""")

        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(10109, asked.requestCode)
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), asked.requestedPermissions.toList())

        // The user allows both.
        shadowOf(activity.application).grantPermissions(*asked.requestedPermissions)
        activity.onRequestPermissionsResult(10109, asked.requestedPermissions, IntArray(2) { PackageManager.PERMISSION_GRANTED })
        assertTrue(sentJs("onVkyc").startsWith("""javascript:onVkyc({"permission":true"""))
    }

    @Test
    fun livenessRequestReachesTheFaceCapture() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        bridge.uploadDoc(
            """{"uid":"1042","firebaseToken":"t","docTitle":"selfie","docVendor":"belrabex","isLiveness":true,""" +
                """"transactionId":"txn-7","isCbDataReq":true,"callback":"onUpload"}"""
        )

        // The SDK stand-in's face screen answers with its error, which the face handler words as a failed capture.
        val js = sentJs("onUpload")
        assertTrue(js, js.contains(""""code":"204"""") && js.contains("Capture failed"))
    }

    @Test
    fun audioModeIsSetAndReadBack() {
        assertEquals("200", bridge.setAudioMode("""{"audioMode":3}"""))
        assertEquals("3", bridge.getAudioMode())
    }

    @Test
    fun vkycTerminationServiceStartsWithTheApiUrl() {
        bridge.registerVkycTerminationSvc("""{"register":true,"vkycApiUrl":"https://vkyc.example/end"}""")

        val app = shadowOf(activity.application as Application)
        // The program's own start also starts Firebase Sessions' service: the VKYC one is looked for.
        val started = generateSequence { app.nextStartedService }
            .first { it.component!!.className == VKYCBGTerminationService::class.java.name }
        assertEquals("https://vkyc.example/end", started.getStringExtra("url"))
    }

    @Test
    fun razorpayStandInAnswersNotPaid() {
        bridge.startRazorpayPayment("""{"callback":"onPaid","amount":100}""")
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(31, request.requestCode)

        // The checkout stand-in answers at once; its result comes back to the activity.
        val checkout = Robolectric.buildActivity(RazorpayHelper::class.java, request.intent).setup().get()
        val result = shadowOf(checkout)
        shadowOf(activity).receiveResult(request.intent, result.resultCode, result.resultIntent)

        val js = sentJs("onPaid")
        assertTrue(js, js.startsWith("javascript:onPaid(") && js.contains("failed"))
    }

    @Test
    fun deviceInfoIsJson() {
        assertTrue(bridge.getDeviceInfo(), bridge.getDeviceInfo().startsWith("{"))
    }

    @Test
    fun pageOpensUrlsInTheBrowserScreenAndOutside() {
        bridge.loadUrl("""{"callback":"onBack","type":"post","data":"https://bank.example/pay","params":"{\"a\":\"1 2\"}"}""")
        val browser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(KbBrowserActivity::class.java.name, browser.intent.component!!.className)
        assertEquals("a=1+2", browser.intent.getStringExtra("params"))

        assertTrue(bridge.openUrl("""{"url":"https://example.com/x"}""").contains("\"200\""))
        assertEquals("https://example.com/x", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun theAddressTheBrowserScreenReturnsReachesThePageAsOneString() {
        bridge.loadUrl("""{"callback":"onBack","type":"url","data":"https://bank.example/pay"}""")
        val browser = shadowOf(activity).nextStartedActivityForResult
        val back = "https://caltevex.example/app/done?name=O'Brien&note=%22x%22"
        shadowOf(activity).receiveResult(browser.intent, Activity.RESULT_OK, Intent().putExtra("url", back))
        // A javascript: address is percent-decoded before it runs.
        val script = Uri.decode(sentJs("onBack").removePrefix("javascript:"))
        assertEquals(Uri.decode(back), JSONArray("[" + script.removePrefix("onBack(").removeSuffix(")") + "]").getString(0))
    }

    @Test
    fun otpFromTheSmsIsFilledInThePage() {
        bridge.onOTPRequested()
        val sms = Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
            .putExtra(SmsRetriever.EXTRA_STATUS, Status.RESULT_SUCCESS)
            .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your code is 482913")
        SmsRetreivalReceiver().onReceive(activity, sms)

        assertEquals("""javascript:fillOTP({"otp":"482913"})""", sentJs("fillOTP"))
    }
}
