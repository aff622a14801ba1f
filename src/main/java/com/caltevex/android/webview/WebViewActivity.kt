/*
 * Hosts the app's single WebView page and acts as the native end of its JavaScript bridge. The
 * page calls in through the "Android" interface object. Results go back as "javascript:fn(json)"
 * addresses passed to loadJavascript, using callback names the page handed over earlier and that
 * this class keeps in string fields and maps. Outgoing activity starts and permission requests
 * carry request codes, and the same codes pick the branch in onActivityResult and
 * onRequestPermissionsResult. Per-screen state such as the current document, location options and
 * upload flags lives in one shared bean. onCreate must build the bean, then the presenter that
 * holds it, then the WebView, before any page loads.
 */
package com.caltevex.android.webview

import app.device.loge
import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.PowerManager
import android.provider.MediaStore
import android.provider.Settings
import android.provider.Telephony
import android.view.InflateException
import android.view.View
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope

import app.analytics.EventLogger
import auth.AccountInfo
import auth.LoginResponse
import app.background.CallbackTaskRunnable
import app.bridge.ActivityContextHolder
import app.bridge.ActivityHolder
import app.bridge.ActivityRetryAction
import app.bridge.DeviceInfoProvider
import app.bridge.DialogStateObserver
import app.bridge.DownloadCompleteReceiver
import app.bridge.FileChooserHandler
import app.bridge.IdTokenRefreshCallback
import app.bridge.JsCallbackContext
import bridge.CaptureHelper
import bridge.JsCookieCallback
import app.bridge.LayerRefreshTask
import app.bridge.LocationFetchedHandler
import app.bridge.LocationTimeoutTask
import app.bridge.PermissionCallbackRunner
import app.bridge.PermissionRequestListener
import app.bridge.RendererCheckTask
import app.bridge.SaveUserIdAction
import app.bridge.SignInProvider
import app.bridge.ViewVisibilityTouchListener
import app.bridge.WebViewJsBridge
import app.bridge.WebViewBridgeContext
import app.bridge.WebViewChromeClient
import app.bridge.WebViewClientImpl
import compat.ActivityCompatHelper
import app.config.AnalyticsTracker
import app.config.FeatureFlags
import app.config.InterceptorProvider
import app.config.RemoteConfig
import app.config.RemoteConfigFetch
import app.reporting.ErrorReporter
import app.databinding.ActivityWebViewBinding
import devoptions.DeveloperOptionsDialog
import devoptions.DisableDevOptionsDialog
import firebasetoken.FacebookLoginCallback
import firebasetoken.FirebaseTokenManager
import firebasetoken.SessionState
import firebasetoken.SignInActivityBase
import app.device.DeveloperSettings
import app.device.DisplayUtils
import app.device.FileValidator
import app.device.GpsResultListener
import app.device.ImageUtils
import app.device.PermissionHelper
import app.device.QueryParser
import app.device.WebViewRetryManager
import inappupdate.InAppUpdateManager
import ui.IntegrityApiClient
import ui.IntegrityListener
import ui.PlayIntegrity
import listeners.SignInCompleteListener
import webview.notify.NotifPermissionHelper
import permissions.DialogController
import permissions.PermissionsRecheckFragment
import permissionutil.PermissionUtils
import prompt.PromptDialog
import app.permission.PermissionBottomSheet
import app.permission.PermissionPromptSheet
import tracking.PermissionTracker
import kyc.data.UpdateInfo
import app.bitrate.AndroidIdProvider
import app.bitrate.BitRateSamplingManager
import app.bitrate.BitrateSampling
import app.bitrate.LocationFetcher
import app.bitrate.LocationInfo
import app.bitrate.MapPathResolver
import util.PerfTracer
import app.bitrate.SessionPrefs
import app.bitrate.SharedPrefsHolder
import app.bitrate.StringUtils2
import app.bitrate.ThreadUtil
import app.dispatch.CallbackHelper
import app.kyc.belrabex.BelraBexPrefetch
import app.kyc.belrabex.PrefetchConfigsAction
import ai.syvevia.faceclient.utils.SyveViaEnvironment
import co.belrabex.hypersnapsdk.HyperSnapSDK
import com.caltevex.android.sdk.parameters.ParamsProvider
import app.integrity2.IntegrityState
import views.WebViewView2

import com.appsflyer.AppsFlyerLib
import com.melvetro.sync.Sync
import com.clevertap.android.sdk.CleverTapAPI
import com.facebook.CallbackManager
import com.facebook.login.LoginManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.caltevex.android.R
import com.caltevex.android.helper.browserhelper.KbBrowserActivity
import com.caltevex.android.helper.network.NetworkInterceptor
import com.caltevex.android.permissions.PermissionsActivity
import com.caltevex.android.webview.jsBridgemodel.BridgeResponse

import java.io.File
import java.util.Locale
import java.util.Random
import java.util.Timer

import reflect.holders.BooleanRef
import kotlin.system.exitProcess

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.Interceptor

import org.json.JSONArray
import org.json.JSONObject

/**
 * Besides the sign-in base, the class serves as the view the capture presenter calls back (upload
 * success, failure and progress), as the source of the shared network interceptor, and as the
 * listener for integrity verdicts.
 */
class WebViewActivity : SignInActivityBase(),
    WebViewView,
    InterceptorProvider,
    WebViewView2,
    IntegrityListener {

    // Members that app.bridge (WebViewJsBridge and its helpers) calls, under the names it calls them.
    fun getBean(): WebViewBean = bean

    fun evaluateJs(script: String) = loadJavascript(script)

    /**
     * Delegating to a property reference (by this::field) makes every read and write pass straight
     * through to that field, so the bridge-facing name and the field are one value; the same holds
     * for each delegated alias below.
     */
    var jsCallback: String by this::uploadCallbackFn

    val lifecycleAwareCallbacks: LinkedHashMap<String, String> by this::lifecycleCallbacks

    val networkChangeCallbacks: LinkedHashMap<String, String> by this::progressCallbacks

    var allowedMimeType: String by this::acceptedMimeTypes

    var disableDevOptionsPrompt: DisableDevOptionsDialog? by this::developerOptionsPrompt

    var lifecycleCallback: JsCallbackContext? by this::lifecycleBridge

    var lifecycleAwareListener: ActivityHolder? by this::lifecycleStateBridge

    var sessionCallback: WebViewBridgeContext? by this::progressBridge

    var networkChangeListener: ActivityContextHolder? by this::progressCallbacksBridge

    fun subscribePlayVerdict(callbackFn: String, subscribe: Boolean) = subscribeIntegrity(callbackFn, subscribe)

    fun openDocumentPicker() = openFilePicker()

    fun loadContent(type: String, url: String, parameters: String, autoFillEnable: Boolean, closeOnError: Boolean) =
        openBrowser(type, url, parameters, autoFillEnable, closeOnError)

    var uploadState: PromptDialog? by this::promptDialog

    var locationRequestTime: Long by this::locationFetchStartTime

    fun showProgressBar() = showLoader()

    fun hideProgress() = hideLoader()

    var pendingParams: Map<String, Any?>? by this::permissionEventMap

    var permissionFlowStarted: Boolean by this::pdcrFlowStarted

    val emptyValue: String by this::defaultTag

    fun showMessage2(message: String) = showMessage(message)

    val currentState: String by this::lifecycleState

    val currentStateTimeStamp: String by this::lifecycleStateTime

    var locationCallback: String by this::locationCallbackFn

    var webConfig: UpdateInfo by this::updateInfo

    var networkHelper: InAppUpdateManager? by this::inAppUpdateManager

    val shareContent: String by this::lastShareContent

    val deepLinkContent: String by this::lastDeeplink

    var loadUrlCallback: String? by this::browserCallbackFn

    fun resetSession() = clearUserData()

    fun fetchCurrentLocation() = fetchLocation(false)

    fun callbackWithLocation(jsCallbackFn: String) = sendLocation(jsCallbackFn)

    fun isDialogPdcrShownOnce(userId: String) = isPdcrDisplayedForUser(userId)

    /**
     * The copy matters because startPdcrFlow writes keys such as isPdcrDisplayed into the map it
     * receives, and the caller's map may be read-only.
     */
    fun requestPermissionFlow(callbackFn: String, userId: String, params: Map<String, Any?>) =
        startPdcrFlow(callbackFn, userId, LinkedHashMap(params))

    fun applyWebViewLayerType(layerType: Int) = setWebViewLayerType(layerType)

    fun startVideoKyc() = checkVideoKycPermissions()

    fun shareInvite(jsonParam: JSONObject) = share(jsonParam)

    fun loadUrl(url: String) = loadPage(url)

    /**
     * The start page, once the maintenance check lets it load: the same path as a reload (network
     * check, presenter, login page or pending notification URL).
     */
    fun loadPage() = reloadPage()

    fun setLayerTypeIfNeeded(layerType: Int) = setWebViewLayerType(layerType)

    fun sendLocationDisabled() = sendLocationDenied()

    fun openDocumentCapture() = checkCameraPermission()

    fun requestHint(requestType: String) = requestPhoneHint(requestType)

    /**
     * Drops this screen's observers of a bit-rate result before the sampling manager is reset.
     */
    fun observeLiveData(data: LiveData<*>?, owner: LifecycleOwner) {
        // A null LiveData is a no-op, and only observers owned by this lifecycle owner are
        // removed.
        data?.removeObservers(owner)
    }

    fun startBitrateSampling(bitrateSampling: BitrateSampling) = app.callbacks.BindingRunnable(6, bitrateSampling, this).run()

    fun stopBitrateSampling() {
        // Observers owned by this activity are detached before the reset, so none of them stays
        // attached to the manager's state afterwards.
        observeLiveData(BitRateSamplingManager.stateLiveData, this)
        BitRateSamplingManager.reset()
    }

    fun fetchNetworkDetails(params: String) = app.background.TaskRunnable(1, this, params).run()

    /**
     * getAccountInfo() builds the five analytics ids in AccountInfo's five slots: AppsFlyer id,
     * CleverTap id, advertising id, media source, Firebase instance id.
     */
    fun getAnalyticsIds(): auth.Analytics = getAccountInfo().run {
        // The last two slots may be null in AccountInfo and are sent as empty strings; the first
        // three pass through unchanged, nulls included.
        auth.Analytics(email, displayName, familyName, givenName ?: "", mobile ?: "")
    }

    fun syncAnalyticsIds(analyticsIds: auth.Analytics) = presenter.updateAnalytics(analyticsIds)

    fun getInstallReferrerData(): Map<String, Any?> = getAttributionParams()

    fun getDeniedPermissions(): List<String> = getMissingVideoKycPermissions()

    /**
     * Bottom sheet listing the installed UPI apps; the one picked goes to the page's
     * getAppNameAndPackage.
     */
    fun showUpiAppsChooser() {
        val apps = packageManager.queryIntentActivities(Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay")), 0)
        // Names and packages are filled in the same order, so list position i in the sheet matches
        // packages[i], which the click listener receives.
        val names = ArrayList<String>()
        val packages = ArrayList<String>()
        for (app in apps) {
            names.add(app.loadLabel(packageManager).toString())
            packages.add(app.activityInfo.packageName)
        }
        val dialog = com.google.android.material.bottomsheet.BottomSheetDialog(this)
        val list = android.widget.ListView(this)
        list.adapter = android.widget.ArrayAdapter(this, android.R.layout.simple_list_item_1, names)
        list.onItemClickListener = app.bridge.AppPickerItemClickListener(packages, dialog, this)
        dialog.setContentView(list)
        dialog.show()
    }

    companion object {

        @JvmStatic
        fun showUploadFailed(activity: WebViewActivity) {
            // Goes through cancelFileChooser, so the user sees the localized failure text and any
            // pending WebView file callback is answered with an empty array.
            activity.cancelFileChooser(activity.getLocalizedText("upload_failed"))
        }

        @JvmStatic
        fun isPdcrDisplayedForUser(userId: String): Boolean {
            val previousUserId = SessionPrefs.getString("", "")
            // True only when the saved id equals the id passed in; both ids and the outcome are
            // logged so a mismatch can be traced.
            val hasUserCompletedPdcr = previousUserId == userId
            AnalyticsTracker.logEvent(
                "app_permissions", "is_pdcr_displayed", "",
                extras = mutableMapOf(
                    "userId" to userId,
                    "previousUserId" to previousUserId,
                    "isPdcrDisplayed" to hasUserCompletedPdcr,
                )
            )
            return hasUserCompletedPdcr
        }

        @JvmStatic
        fun logPermissionEvent(permission: String, status: String?, isRequested: Boolean, extras: Map<String, Any?>?) {
            try {
                // The category tells a request (isRequested true) from the user's answer; call
                // sites use status "1" for granted, "0" for denied and "2" when the rationale can
                // no longer be shown.
                val eventMap = mutableMapOf<String, Any?>(
                    "category" to if (isRequested) "permission_requested" else "permission_clicked",
                    "kb_screen_class" to "WebViewActivity",
                )
                if (status != null) {
                    eventMap["status"] = status
                }
                // Extras are merged last, so a caller's key can override category or
                // kb_screen_class; any failure is swallowed so logging never interrupts a
                // permission flow.
                if (extras != null) {
                    eventMap.putAll(extras)
                }
                AnalyticsTracker.logEvent("app_permissions", permission, "", extras = eventMap)
            } catch (t: Throwable) {
            }
        }

        @JvmStatic
        fun logDisplayInfo(activity: Activity) {
            try {
                // Only runs when remote config enables it; every display metric is sent as a
                // string along with the two PPI settings, and any error is dropped.
                if (RemoteConfig.isPpiLogEnabled()) {
                    val displayInfo = DisplayUtils.getScreenInfo(activity)
                    val map = LinkedHashMap<String, Any?>()
                    for ((key, value) in displayInfo.entrySet()) {
                        map[key] = value?.asString ?: ""
                    }
                    map["isPpiAdjustmentEnabled"] = RemoteConfig.isPpiAdjustmentEnabled().toString()
                    map["ppiTolerancePercent"] = RemoteConfig.getPpiTolerancePercent().toString()
                    AnalyticsTracker.logEvent("device_metrics", "display_info", "", extras = map)
                }
            } catch (t: Throwable) {
            }
        }

        // Drops fragments restored by the system when the activity is recreated.
        @JvmStatic
        fun removeStaleFragments(manager: FragmentManager) {
            try {
                // Returning early when the manager holds no fragments avoids opening and
                // committing an empty transaction.
                if (manager.fragments.size == 0) {
                    return
                }
                val transaction = manager.beginTransaction()
                for (fragment in manager.fragments) {
                    val tag = fragment.tag
                    if (tag != null && tag.contains("")) {
                        transaction.remove(fragment)
                    }
                }
                // commitAllowingStateLoss avoids an exception if state was already saved;
                // executePendingTransactions applies the removals at once, so fragments added
                // later in onCreate see the cleaned manager.
                transaction.commitAllowingStateLoss()
                manager.executePendingTransactions()
            } catch (t: Throwable) {
            }
        }

        @JvmStatic
        fun clearCache(activity: WebViewActivity) {
            try {
                // Two modes: the selective mode deletes whole top-level subdirectories of the
                // cache that pass the name filter, while the other mode walks the full cache tree
                // with deleteFiles, deleting files but leaving directories in place.
                if (RemoteConfig.isSelectiveCacheClearEnabled()) {
                    val cacheDir = activity.cacheDir
                    if (cacheDir != null) {
                        try {
                            if (cacheDir.isDirectory) {
                                val files = cacheDir.listFiles()
                                if (files != null) {
                                    for (file in files) {
                                        if (file.isDirectory && file.name.contains("", true)) {
                                            // deleteRecursively removes the directory with
                                            // everything under it; a failure inside this block is
                                            // swallowed and the outer flow continues.
                                            file.deleteRecursively()
                                        }
                                    }
                                }
                            }
                        } catch (t: Throwable) {
                        }
                    }
                    SessionPrefs.getUserId()
                } else {
                    String.format("Cache pruning completed, %d files deleted", deleteFiles(activity.cacheDir))
                    SessionPrefs.getUserId()
                }
            } catch (t: Throwable) {
                loge(t)
            }
        }

        @JvmStatic
        fun startBackgroundTask(activity: WebViewActivity, source: String) {
            // The four holders are shared by the background task; only the fourth is also handed
            // to the action given to doAsync, so it is how the task's outcome reaches that
            // follow-up step.
            val firstResult = BooleanRef()
            val secondResult = BooleanRef()
            val thirdResult = BooleanRef()
            val fourthResult = BooleanRef()
            ThreadUtil.doAsync(
                RendererCheckTask(activity, firstResult, source, secondResult, thirdResult, fourthResult),
                ActivityRetryAction(fourthResult, activity)
            )
        }

        @JvmStatic
        fun notifyLifecycleState(activity: WebViewActivity, state: String) {
            // Every page function registered in lifecycleCallbacks with a non-blank name receives
            // one JSON object; the map value is echoed back as source, and the LinkedHashMap keeps
            // calls in registration order.
            for ((key, value) in activity.lifecycleCallbacks) {
                if (!key.isBlank()) {
                    val jsonObject = JsonObject()
                    jsonObject.addProperty("currentState", state)
                    // lifecycleStateTime is read here, so lifecycle callbacks call
                    // updateLifecycleState before notifying.
                    jsonObject.addProperty("currentStateTimeStamp", activity.lifecycleStateTime)
                    jsonObject.addProperty("source", value)
                    val url = activity.binding?.webView?.url
                    if (url != null) {
                        try {
                            // The address is cut at the first "?" and capped to 99 characters, so
                            // query parameters are not sent: "a/b/home?id=7" becomes "a/b/home".
                            jsonObject.addProperty("currentUrl", url.substringBefore("?").take(99))
                        } catch (t: Throwable) {
                        }
                    }
                    activity.loadJavascript("javascript:" + key + "(" + activity.gson.toJson(jsonObject) + ")")
                }
            }
        }

        @JvmStatic
        fun deleteFiles(dir: File?): Int {
            // Counts only files actually deleted, across the whole tree; directories stay.
            // Example: a.txt, sub/b.txt and sub/c.txt all deleted gives 3, with an empty sub left
            // behind.
            var deletedFileCount = 0
            if (dir != null && dir.isDirectory) {
                try {
                    // A null listing fails the non-null assignment and lands in the catch, so the
                    // method then returns 0 for that directory.
                    val children: Array<File> = dir.listFiles()
                    deletedFileCount = 0
                    for (child in children) {
                        if (child.isDirectory) {
                            deletedFileCount += deleteFiles(child)
                        } else if (child.delete()) {
                            deletedFileCount++
                        }
                    }
                } catch (e: Exception) {
                    String.format("Failed to clean the cache, error %s", e.message)
                    SessionPrefs.getUserId()
                }
            }
            return deletedFileCount
        }

        @JvmStatic
        fun downloadFile(activity: WebViewActivity) {
            val url = activity.bean.fileUrl
            if (!url.isBlank()) {
                SessionPrefs.getUserId()
                try {
                    // The completion receiver is registered once and kept in downloadReceiver; it
                    // is unregistered in onPause or on the failure path below, and the next call
                    // registers it again.
                    if (activity.downloadReceiver == null) {
                        val receiver = DownloadCompleteReceiver(activity)
                        activity.downloadReceiver = receiver
                        ActivityCompatHelper.registerReceiver(
                            activity, receiver,
                            IntentFilter("android.intent.action.DOWNLOAD_COMPLETE")
                        )
                    }
                    val manager = activity.getSystemService("download") as DownloadManager
                    val uri = Uri.parse(url)
                    // The name runs from the last "/" up to the last "?" when there is one, so it
                    // keeps the leading slash: "x/docs/report.pdf?sig=1" gives "/report.pdf".
                    val fileName = if (url.contains("?")) {
                        url.substring(url.lastIndexOf('/'), url.lastIndexOf('?'))
                    } else {
                        url.substring(url.lastIndexOf('/'), url.length)
                    }
                    val request = DownloadManager.Request(uri)
                    // 0 is DownloadManager.Request.VISIBILITY_VISIBLE, which shows the
                    // notification while the download runs.
                    request.setNotificationVisibility(0)
                    // The file goes to the app's own external files directory under "docs", which
                    // needs no storage permission.
                    request.setDestinationInExternalFilesDir(activity, "docs", fileName)
                    request.allowScanningByMediaScanner()
                    // enqueue returns the download id; DownloadManager's completion broadcast
                    // carries the same id, so keeping it on the bean lets the finished download be
                    // matched.
                    activity.bean.downloadId = manager.enqueue(request)
                } catch (e: Exception) {
                    // On any failure the user gets the localized message and the receiver is
                    // dropped, so it is not left registered for a download that never started.
                    activity.showMessage(activity.getLocalizedText("download_failed"))
                    e.localizedMessage
                    SessionPrefs.getUserId()
                    val receiver = activity.downloadReceiver
                    if (receiver != null) {
                        activity.unregisterReceiver(receiver)
                        activity.downloadReceiver = null
                    }
                }
            }
        }
    }

    /**
     * Renaming the JVM getter to beanState avoids a clash with the explicit getBean() above, which
     * would otherwise compile to the same JVM signature; initBean sets it in onCreate, and reading
     * it earlier throws.
     */
    @get:JvmName("beanState")
    lateinit var bean: WebViewBean

    /**
     * The JVM getter is renamed for the same reason as bean's, because getPresenter() is declared
     * explicitly; initPresenter sets it right after the bean exists.
     */
    @get:JvmName("presenterState")
    lateinit var presenter: CaptureHelper

    /**
     * Armed by the first back press in exitOnDoublePress and cleared again 2000 ms later.
     */
    var backPressedOnce: Boolean = false

    /**
     * onDestroy clears its activity and file-chooser references, so the client does not keep this
     * activity alive.
     */
    var chromeClient: WebViewChromeClient? = null

    /**
     * The WebView's pending file chooser callback; each path that answers it calls onReceiveValue
     * once and then sets this to null.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null

    // fb, google sign in retry count
    var signInRetryCount: Int = 0

    var promptDialog: PromptDialog? = null

    /**
     * Non-null only while a receiver is registered, which is what lets onPause and the download
     * failure path unregister it exactly once.
     */
    var downloadReceiver: DownloadCompleteReceiver? = null

    // web bridge
    var lifecycleBridge: JsCallbackContext? = null
    /**
     * While set, onPause, onResume, onStop and onDestroy broadcast the state through
     * notifyLifecycleState to every name in lifecycleCallbacks; lifecycleBridge instead sends the
     * bare state string to its single callback name.
     */
    var lifecycleStateBridge: ActivityHolder? = null

    /**
     * A non-null value in either progress field switches onConnectionStateChanged into
     * page-notification mode: this one calls a single function by its tag, the next one calls
     * every name in progressCallbacks.
     */
    var progressBridge: WebViewBridgeContext? = null
    var progressCallbacksBridge: ActivityContextHolder? = null

    /**
     * At most one timer runs at a time, since fetchLocation schedules one only while this is null;
     * stopLocationFetch and onDestroy cancel it and clear the field.
     */
    var locationTimer: Timer? = null
    /**
     * Epoch milliseconds when the current fetch began; 0 means no fetch is in progress.
     */
    var locationFetchStartTime: Long = 0L
    var inAppUpdateManager: InAppUpdateManager? = null
    var signInPermissionCallback: DialogController? = null
    /**
     * Runs when the permission flow ends: straight away if SMS is already granted, or after the
     * permission screen or a full grant returns.
     */
    var pdcrPermissionCallback: DialogController? = null
    /**
     * Analytics extras of the running permission flow; they are logged again when the user returns
     * from app settings, and then set back to null.
     */
    var permissionEventMap: Map<String, Any?>? = null
    var permissionCallbackAlt: PermissionBottomSheet? = null
    // Set by the page's network-change subscription: true keeps the no-internet dialog away.
    var skipDialog: Boolean = false
    // The developer-options screen's fragment; cleared once the settings page opens.
    var currentFragment: Fragment? = null

    /**
     * Created lazily on the first acquireWakeLock call and reused afterwards.
     */
    var wakeLock: PowerManager.WakeLock? = null

    /**
     * When set, results coming back from the in-app browser go to this page function instead of
     * loading a page.
     */
    var browserCallbackFn: String? = null
    var developerOptionsPrompt: DeveloperOptionsDialog? = null
    /**
     * Stops startPdcrFlow from running twice; it is reset only when a permanent denial sends the
     * user to app settings.
     */
    var pdcrFlowStarted: Boolean = false

    /**
     * Null before inflation in onCreate and after onDestroy; every UI access goes through ?. so
     * late callbacks become no-ops.
     */
    var binding: ActivityWebViewBinding? = null
    /**
     * Holds the camera target handed in through openFile, then the re-saved image or the copied
     * document that is passed to the presenter.
     */
    var imageFile: File? = null

    val defaultTag: String = ""

    val chequeInfoPath: String = "cheque/info"

    /**
     * Set from the launching intent's notifUrl; reloadPage loads it once instead of the login page
     * and then clears it.
     */
    var notificationUrl: String = ""

    val logTag: String = ""

    /**
     * A comma-separated list; getFileChooserIntent turns it into the picker's type or into
     * EXTRA_MIME_TYPES.
     */
    var acceptedMimeTypes: String = "application/pdf"

    val gson: Gson = GsonBuilder().create()

    var lifecycleState: String = ""
    var lifecycleStateTime: String = ""
    /**
     * The pending values only shape the next login address and are cleared once it is built; the
     * last values stay so the bridge can still read them through shareContent and deepLinkContent.
     */
    var pendingShareContent: String = ""
    var lastShareContent: String = ""
    /**
     * The page function that receives upload, capture, video KYC and account results.
     */
    var uploadCallbackFn: String = ""
    /**
     * The page function waiting for location; several paths answer it once and then clear it so
     * later results cannot answer again.
     */
    var locationCallbackFn: String = ""
    var uploadResult: String = ""
    /**
     * Empty means the page is not subscribed, and onVerdictReady then sends nothing.
     */
    var integrityCallbackFn: String = ""
    var pendingDeeplink: String = ""
    var lastDeeplink: String = ""
    var updateInfo: UpdateInfo = UpdateInfo(true, "", "", 0, JSONObject().toString())

    /**
     * Keys are page function names and values are the source echoed back with each lifecycle
     * event.
     */
    val lifecycleCallbacks: LinkedHashMap<String, String> = linkedMapOf()
    /**
     * Keys are page function names that receive the connectivity flag as true or false.
     */
    val progressCallbacks: LinkedHashMap<String, String> = linkedMapOf()

    // True while a sign-in started here waits for its result; the sign-in base clears it when the
    // sign-in ends.
    var isSignInFlow: Boolean by this::isRequestInProgress

    /**
     * Private, so lifecycle callbacks can write context.callbackFn while reading the context's
     * callbackName.
     */
    private val JsCallbackContext.callbackFn: String
        get() = callbackName

    // Full-screen no-network notice (unless the page asked to keep it away): recheck reloads the
    // page, backing out closes the screen.
    fun showNoInternet() {
        if (skipDialog) {
            return
        }
        PermissionHelper.showNoNetworkDialog(this, object : PermissionHelper.DialogListener {
            override fun onRetry2() {
                // reloadPage checks the network again, so a retry while still offline brings this
                // dialog back.
                reloadPage()
            }

            override fun onCancel() {
                finish()
            }
        })
    }

    // The video-KYC call needs the camera and the microphone: those not granted yet.
    fun getMissingVideoKycPermissions(): List<String> =
        listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
            .filter { ActivityCompatHelper.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }

    fun getPresenter(): KycWebViewHandler = presenter

    init {
        PerfTracer.stop("")
        PerfTracer.start("")
    }

    fun getAttributionParams(): Map<String, String> {
        var map: Map<String, String>
        try {
            val params = LinkedHashMap<String, String>()
            val campaign = SessionPrefs.getString("appsflyerCampaign", "")
            // The install-referrer campaign is used only when the stored AppsFlyer campaign is
            // empty.
            params["campaign"] = if (campaign.length == 0) SessionPrefs.getString("installReferrerCampaign", "") else campaign
            params["appType"] = "android"
            // The Android id is read once and cached in AndroidIdProvider; an empty or failed read
            // leaves it unset, and "0" is sent instead.
            if (AndroidIdProvider.androidId == null) {
                try {
                    val androidId = Settings.Secure.getString(contentResolver, "android_id")
                    if (!(androidId == null || androidId.length == 0)) {
                        AndroidIdProvider.androidId = androidId
                    }
                } catch (t: Throwable) {
                    ErrorReporter.getInstance().recordException(t)
                }
            }
            params["deviceId"] = AndroidIdProvider.androidId ?: "0"
            // AppsFlyer data is added last, so its keys override campaign, appType or deviceId;
            // any failure in building the map returns an empty map.
            params.putAll(SessionPrefs.appsFlyerData)
            map = params
        } catch (t: Throwable) {
            map = emptyMap()
        }
        return map
    }

    override fun showAlert(authDetail: String, jsCallbackFn: String) {
        // authDetail is inserted as is, so it must already be a JavaScript expression such as
        // JSON; an empty function name falls back to onTokenFetchResponse.
        loadJavascript(
            "javascript:" + (if (jsCallbackFn.length == 0) "onTokenFetchResponse" else jsCallbackFn) +
                    "(" + authDetail + ")"
        )
    }

    fun sendLocation(jsCallbackFn: String) {
        // Sends the location stored by the last fetch without starting a new one.
        val location = LocationFetcher.loadStoredLocation()
        loadJavascript("javascript:" + jsCallbackFn + "(" + gson.toJson(location) + ")")
    }

    fun stopLocationFetch() {
        // reset until we receive a callback again
        locationTimer?.cancel()
        locationTimer = null
        locationFetchStartTime = 0L

        // Answers a waiting page once with failed, code 204 and an empty LocationInfo, then clears
        // the name so a late fix cannot answer again.
        if (locationCallbackFn.length > 0) {
            val tempResponse = BridgeResponse("failed", "204", LocationInfo())
            val response = gson.toJson(tempResponse)
            loadJavascript("javascript:" + locationCallbackFn + "(" + response + ")")
            locationCallbackFn = ""
        }
    }

    override fun openFile(file: File?) {
        this.imageFile = file
    }

    /*
    Checks the location settings, then proceeds with fetching location.
     */
    fun fetchLocation(setResultOnResume: Boolean) {
        try {
            // One-shot report (code 214) of permission and location-enabled status, sent before
            // fetching; the flag is cleared first, and the callback is kept so the fetch below can
            // still answer it.
            if (bean.sendPermissionStatus && locationCallbackFn.length > 0) {
                val jo = JsonObject()
                bean.sendPermissionStatus = false
                jo.addProperty(
                    "isPermissionGranted",
                    LocationFetcher.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                )
                jo.addProperty("isLocationEnabled", LocationFetcher.isLocationEnabled(this, false))
                val response = gson.toJson(BridgeResponse("success", "214", jo))
                loadJavascript("javascript:" + locationCallbackFn + "(" + response + ")")
            }
        } catch (t: Throwable) {
        }

        // Start time of this attempt in epoch milliseconds; the bridge reads it as
        // locationRequestTime.
        locationFetchStartTime = System.currentTimeMillis()
        val source = bean.locationSource
        val maximumWaitTime = bean.maxWaitTime
        val currentScreen = bean.currentScreen

        // callback when we finally receive lat long
        val locationFetchListener = LocationFetchedHandler(this)

        // Resets LocationFetcher's shared state for a new attempt; skipCheck carries
        // setResultOnResume, which is true when called after the GPS-enable dialog returned OK.
        LocationFetcher.retryCount = -1
        LocationFetcher.fusedActive = false
        LocationFetcher.skipCheck = setResultOnResume
        // Despite the preference key below, the stored value is the coarse-location permission
        // state, "1" or "0".
        LocationFetcher.deviceInfo = if (ActivityCompatHelper.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) "1" else "0"

        val locationStatus = LocationFetcher.deviceInfo
        val editor = SessionPrefs.prefs?.edit()
        editor?.putString("isLocationEnabled", locationStatus)
        editor?.apply()

        val isLocationEnabled = LocationFetcher.isLocationEnabled(this, setResultOnResume)
        // The fused provider is used when Play services is available; otherwise the last known
        // location is requested and the fallback is logged with the services status.
        if (LocationFetcher.isPlayServicesAvailable(this)) {
            LocationFetcher.requestFusedLocation(
                this,
                source,
                maximumWaitTime,
                currentScreen,
                false,
                locationFetchListener
            )
        } else {
            AnalyticsTracker.logEvent(
                "loc_fetch", "fetchLocation", "fallback",
                "isLocationEnabled - " + isLocationEnabled + ", isGooglePSAvailable - " +
                        (LocationFetcher.playServicesStatus == ConnectionResult.SUCCESS),
                extras = mapOf("source" to source)
            )
            LocationFetcher.requestLastKnownLocation(
                this, source, maximumWaitTime, currentScreen, locationFetchListener
            )
        }

        // start a timer for this lat long fetch process
        if (bean.waitForLocation && bean.maxWaitTime > 0L && locationTimer == null) {
            val timerMaxWaitTime: Long =
                if (FeatureFlags.isGeolocationApiEnabled &&
                    FeatureFlags.geolocationSources.contains(bean.locationSource)
                ) {
                    // When the geolocation API covers this source, its timeout is added in
                    // milliseconds: 10 s and maxWaitTime 5000 give 15000 ms.
                    FeatureFlags.geolocationTimeoutSecs * 1000 + bean.maxWaitTime
                } else bean.maxWaitTime

            // A non-daemon timer thread runs LocationTimeoutTask once after timerMaxWaitTime.
            val timer = Timer("LocationTimer", false)
            locationTimer = timer
            timer.schedule(LocationTimeoutTask(this, timerMaxWaitTime), timerMaxWaitTime)
        }

        // if waiting is not required send it as is
        if (!bean.waitForLocation) {
            // Without waiting, the page gets the stored location at once with code 200 and the
            // name is cleared; the fetch started above still runs and refreshes the stored
            // location.
            val locationDetailsLocal = LocationFetcher.loadStoredLocation()
            if (locationCallbackFn.length > 0) {
                val response = gson.toJson(BridgeResponse("success", "200", locationDetailsLocal))
                loadJavascript("javascript:" + locationCallbackFn + "(" + response + ")")
                locationCallbackFn = ""
            }
            try {
                AnalyticsTracker.logEvent(
                    "loc_fetch", "get_location", "cached_data", "wait is disabled",
                    extras = mapOf(
                        "source" to bean.locationSource,
                        "waitForLocation" to bean.waitForLocation,
                        "isMock" to locationDetailsLocal.isMock,
                    )
                )
            } catch (t: Throwable) {
            }
        }
        try {
            val deviceInfoProviderInstance = DeviceInfoProvider(this)
            // The device info provider is installed on LocationFetcher only once; later calls keep
            // the first one.
            if (LocationFetcher.credentials == null) {
                LocationFetcher.credentials = deviceInfoProviderInstance
            }
        } catch (t: Throwable) {
        }
    }

    override fun onCaptureFailed(error: String, isUserCancelled: Boolean) {
        bean.isProcessing = false

        // reset flag to false
        bean.isLiveness = false

        // With a callback, the page gets either failed/204 with the parsed responseJson plus
        // errorMsg and isUserCancelled, or a call with no argument; without a callback, the page
        // reloads when reloadOnError is set.
        if (uploadCallbackFn.length > 0) {
            if (bean.sendErrorResponse) {
                val responseMap = getUploadResponseMap()
                responseMap["errorMsg"] = error
                responseMap["isUserCancelled"] = isUserCancelled
                val response = gson.toJson(BridgeResponse("failed", "204", responseMap))
                loadJavascript("javascript:" + uploadCallbackFn + "(" + response + ")")
            } else {
                loadJavascript("javascript:" + uploadCallbackFn + "()")
            }
        } else if (bean.reloadOnError) {
            reloadPage()
        }
    }

    // Second back press within two seconds exits the app.
    fun exitApp() {
        finishAffinity()
    }

    // The payment screen answers through onActivityResult with request code 31.
    fun startRazorpayPayment(params: String) {
        CallbackTaskRunnable(9, this, params).run()
    }

    fun onSmsRetrieverStarted() {
        AnalyticsTracker.logEvent("otp_autofill", "sms_retriever", "success")
    }

    fun onSmsRetrieverFailed(e: Exception) {
        AnalyticsTracker.logEvent("otp_autofill", "sms_retriever", "failure", message = e.message)
    }

    fun exitOnDoublePress() {
        // A second press inside the 2000 ms window ends the whole process with exitProcess(0), not
        // just this activity.
        if (backPressedOnce) {
            exitProcess(0)
        }
        backPressedOnce = true
        showToast(getLocalizedText("exit_message"))
        // Handler() binds to the current thread's looper; onBackPressed reaches here from a
        // WebView post, which runs on the UI thread.
        Handler().postDelayed({ backPressedOnce = false }, 2000L)
    }

    override fun postJsonData(map: Map<String, Any?>?) {
        hideLoader()
        bean.isProcessing = false
        if (bean.showUploadToast) {
            showToast(getLocalizedText("upload_success"))
        }
        AnalyticsTracker.logEvent("api_upload_doc", "uploadDocument", "success", tag = bean.docTitle)
        // Reached after the presenter's upload succeeds; the document title picks the reply shape,
        // and unlisted titles either reload the page or send success with the parsed responseJson.
        when (bean.docTitle) {
            "bank_statement", "paymentIssue", "issue", "request" -> {
                loadJavascript("javascript:" + uploadCallbackFn + "('" + uploadResult + "')")
            }
            "cheque" -> {
                if (uploadCallbackFn.length > 0) {
                    val response = gson.toJson(BridgeResponse("success", "200", ""))
                    loadJavascript("javascript:" + uploadCallbackFn + "(" + response + ")")
                } else {
                    // With no callback for a cheque, the page moves on to the bank selection
                    // address built from the remote base URL.
                    loadPage(RemoteConfig.getBaseUrl() + "pdt/choosebank")
                }
            }
            "payslip", "pdpayslip" -> {
                val data = JSONObject()
                data.put("result", "success")
                val `object` = JSONObject()
                // Payslip uploads require a non-null map; its entries are copied under "data" next
                // to result "success".
                for (key in map!!.keys) {
                    `object`.put(key, map[key])
                }
                data.put("data", `object`)
                // Calls loadUrl directly rather than through loadJavascript, so it has to run on
                // the UI thread.
                binding?.webView?.loadUrl("javascript:onPaySlipUploaded($data)")
            }
            else -> {
                binding?.webView?.visibility = View.VISIBLE
                if (bean.reloadOnSuccess) {
                    binding?.webView?.reload()
                } else {
                    val response = gson.toJson(BridgeResponse("success", "200", getUploadResponseMap()))
                    loadJavascript("javascript:" + uploadCallbackFn + "(" + response + ")")
                }
            }
        }
    }

    fun sendUploadFailure(responseFunc: String) {
        val errorObj = JSONObject()
        errorObj.put("result", "failed")
        // org.json drops a key when put is given null, so the page receives only
        // {"result":"failed"}.
        errorObj.put("data", null)
        binding?.webView?.loadUrl("javascript:" + responseFunc + "(" + errorObj + ")")
    }

    override fun onUploadSuccess(responseDict: LinkedHashMap<String, Any?>, docTitle: String) {
        hideLoader()
        // toString on a key missing from the storage response gives the string "null" in that
        // slot.
        val imageData = linkedMapOf<String, Any?>(
            "tag" to bean.docTitle,
            "filename" to docTitle,
            "contentType" to responseDict["contentType"].toString(),
            "filepath" to responseDict["name"].toString(),
            "token" to responseDict["downloadTokens"].toString(),
            "vendor" to bean.vendor,
        )
        if (bean.docTitle.contains("", true)) {
            imageData["vendor"] = bean.videoKycVendor
            sendVideoKycUploadResult(true, imageData)
            bean.isProcessing = false
            return
        }
        // Defaults to "false"; addLivenessData may set it to "true" when the vendor matches.
        imageData["isLiveness"] = "false"
        // Cheques add bankId and payslips add index; selfie-type titles always try to add liveness
        // fields, other titles only when bean.isLiveness was set for this capture.
        when (bean.docTitle) {
            "cheque" -> {
                imageData["bankId"] = bean.bankId
            }
            "payslip", "pdpayslip" -> {
                imageData["index"] = bean.index
            }
            "edProfile_selfie", "selfie", "pd_selfie", "esign", "edLoan_selfie" -> {
                addLivenessData(imageData, responseDict)
            }
            else -> {
                if (bean.isLiveness) {
                    addLivenessData(imageData, responseDict)
                }
            }
        }
        // Cleared so the next capture starts without liveness.
        bean.isLiveness = false

        // The device query string is parsed back into a map and merged, with null values turned
        // into "": "os=14&model=X" adds os and model.
        val deviceInfo = QueryParser.queryToMap(buildRequestParams(this))
        for (key in deviceInfo.keys) {
            imageData[key!!] = deviceInfo[key] ?: ""
        }

        val location = LocationFetcher.loadStoredLocation()
        imageData["geoLocation"] = location
        // True only when the stored location's isLastLocation is "0".
        imageData["isHighAccuracy"] = location.isLastLocation == "0"

        imageData.toString()
        SessionPrefs.getUserId()

        // check if response to be sent back to bridge call
        if (bean.docTitle != "incomeVerifyStatement" && bean.docTitle != "") {
            presenter.uploadDocument(imageData as LinkedHashMap<String, Any>)
        } else {
            loadJavascript("javascript:" + uploadCallbackFn + "(" + gson.toJson(imageData) + ")")
            bean.isProcessing = false
        }
    }

    fun signIn(type: SignInProvider, token: String?) {
        // Set first, so onActivityResult routes the coming result to onSignInActivityResult
        // whatever its request code.
        isSignInFlow = true
        when (type) {
            SignInProvider.Google -> {
                val intent = getGoogleSignInClient()?.signInIntent
                if (intent != null) {
                    // Google sign-in starts with request code 26; with no client available nothing
                    // is launched.
                    startActivityForResult(intent, 26)
                }
            }
            SignInProvider.Facebook -> {
                // A new CallbackManager is made for each attempt and registered after login
                // starts; the Facebook result reaches it through the sign-in base.
                callbackManager = CallbackManager.Factory.create()
                LoginManager.getInstance().logInWithReadPermissions(this, arrayListOf("email", "public_profile"))
                LoginManager.getInstance().registerCallback(callbackManager, FacebookLoginCallback(this))
            }
            SignInProvider.CustomToken -> {
                val listener = firebaseListener
                // Custom-token sign-in needs a non-null token; the listener is bound to this
                // activity, so the Tasks API drops it if the activity stops first.
                FirebaseTokenManager.auth.signInWithCustomToken(token!!)
                    .addOnCompleteListener(this, SignInCompleteListener(SignInProvider.CustomToken, listener))
            }
            else -> {
            }
        }
    }

    fun cancelFileChooser(errorMsg: String) {
        showToast(errorMsg)
        // Answering with an empty array releases the page's file input, so it can open a chooser
        // again; the toast appears on every API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val callback = filePathCallback ?: return
            callback.onReceiveValue(arrayOf())
            filePathCallback = null
        }
    }

    fun handleCreateError(e: Exception) {
        // Reports the exception, shows the generic error text and closes the screen; every catch
        // in onCreate ends here.
        val defaultUserError = getLocalizedText("")
        ErrorReporter.getInstance().recordException(e)
        showToast(defaultUserError)
        finish()
    }

    fun hideLoader(): Unit? = binding?.let {
        // Nothing changes while bean.isProcessing is true; the payslip loader is hidden only for
        // payslip titles; returns null when the binding is gone.
        if (!bean.isProcessing && !bean.docTitle.contains("", true)) {
            if (bean.docTitle == "payslip" || bean.docTitle == "pdpayslip") {
                it.payslipLoader.visibility = View.GONE
            }
            if (it.progressBar.visibility != View.GONE) {
                it.progressBar.visibility = View.GONE
            }
        }
    }

    fun initBean() {
        // A fresh bean for each activity instance; the arguments are positional and follow
        // WebViewBean's constructor.
        bean = WebViewBean(
            "", "", "", false, false, "", "", "", "0", "", false, false, "", "camera",
            "", false, "", "", "", "", false, 0L, false,
            0L, -1, "", "", false, false, true, true, false, false, "", "", "", ""
        )
    }

    fun initPresenter() {
        // The presenter keeps this same bean, so changes made on either side are seen by both;
        // initBean must run first.
        presenter = KycWebViewHandler(this, bean)
    }

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    fun setupWebView() {
        this.binding?.let { viewBinding ->
            val webView = viewBinding.webView

            val web_setting = webView.settings
            val webSetting = webView.settings

            // Wide viewport with overview mode fits the page to the screen width; textZoom 100
            // ignores the system font scale, so the layout does not shift.
            webSetting.useWideViewPort = true
            webSetting.loadWithOverviewMode = true
            webSetting.javaScriptEnabled = true
            webSetting.javaScriptCanOpenWindowsAutomatically = true
            webSetting.loadsImagesAutomatically = true
            webSetting.builtInZoomControls = false
            webSetting.domStorageEnabled = true
            webSetting.allowFileAccess = true
            // Multiple windows only work together with the chrome client set below, which handles
            // window creation.
            webSetting.setSupportMultipleWindows(true)
            webSetting.mediaPlaybackRequiresUserGesture = false
            webSetting.textZoom = 100

            webView.setOnTouchListener(ViewVisibilityTouchListener(viewBinding))

            val sdkInt = Build.VERSION.SDK_INT
            if (sdkInt >= 21) {
                // Blocks http sub-resources on https pages.
                web_setting.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }

            val cookieManager = CookieManager.getInstance()

            // enable 3rd party cookies in web-view for APIs 21 and above.
            if (sdkInt >= 21) {
                // From API 21 third-party cookies are enabled per WebView; older versions only
                // have the global cookie switch.
                cookieManager.setAcceptThirdPartyCookies(webView, true)
            } else {
                cookieManager.setAcceptCookie(true)
            }

            // clear cookies on launch
            if (sdkInt >= 21) {
                // Cookies are removed at each creation, so every launch starts without a web
                // session; the callback receives the asynchronous result.
                cookieManager.removeAllCookies(JsCookieCallback())
            } else {
                cookieManager.removeAllCookie()
            }

            // Cache, history and form data are wiped too, so back navigation cannot reach pages
            // from a previous session.
            webView.clearCache(true)
            webView.clearHistory()
            webView.clearFormData()

            // The page reaches the bridge as window.Android.
            webView.addJavascriptInterface(WebViewJsBridge(this), "Android")

            this.binding?.webView?.webViewClient = WebViewClientImpl(this)

            this.binding?.let {
                // The chrome client gets a file-chooser handler, and onDestroy clears both
                // references again.
                this.chromeClient = WebViewChromeClient(this, FileChooserHandler(this))
                val chromeWebView = it.webView
                if (sdkInt >= 21) {
                    chromeWebView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                }
                // Hardware layer by default; setWebViewLayerType can change it later through
                // LayerRefreshTask.
                chromeWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                chromeWebView.webChromeClient = chromeClient
            }
        }
    }

    fun loadLoginPage() {
        bean.isProcessing = false
        // getPpi returns a pair, and its first value is taken as a whole number.
        val ppi = (DisplayUtils.getPpi(DisplayUtils.getDisplayMetrics(this)).first as Number).toInt()

        // shareContent and deeplinkcontent are "true" or "false", telling the page whether pending
        // content exists; the page reads the content itself through the bridge.
        binding?.webView?.loadUrl(
            RemoteConfig.getBaseUrl() + "login?shareContent=" + (pendingShareContent != "") +
                    "&deeplinkcontent=" + (pendingDeeplink != "") + "" + ppi
        )
        binding?.webView?.visibility = View.VISIBLE

        // Pending values are cleared in memory at once and in preferences on a background thread,
        // so the next login load does not repeat them.
        pendingShareContent = ""
        pendingDeeplink = ""
        ThreadUtil.doAsync({
            SessionPrefs.putString("shareContent", "")
            SessionPrefs.putString("deeplink", "")
        }, null)
    }

    fun loadLoginPageWithReferral() {
        bean.isProcessing = false
        val ppi = (DisplayUtils.getPpi(DisplayUtils.getDisplayMetrics(this)).first as Number).toInt()

        // Same as loadLoginPage plus a referral flag, but routed through loadPage, which also
        // shows the loader.
        loadPage(
            RemoteConfig.getBaseUrl() + "login?shareContent=" + (pendingShareContent != "") +
                    "&deeplinkcontent=" + (pendingDeeplink != "") +
                    "&referral=" + (AnalyticsTracker.referralData != "") + "" + ppi
        )

        pendingShareContent = ""
        pendingDeeplink = ""
        ThreadUtil.doAsync({
            SessionPrefs.putString("shareContent", "")
            SessionPrefs.putString("deeplink", "")
        }, null)
    }

    override fun onConnectionStateChanged(isConnected: Boolean) {
        // In page-notification mode, reconnecting clears the loader and shows the WebView, then
        // each subscriber gets true or false, e.g. "javascript:onNet(false)"; otherwise
        // reconnecting reloads the start page and losing the network hides the loader.
        if (FeatureFlags.isNetworkListenerEnabled() && (progressBridge != null || progressCallbacksBridge != null)) {
            if (isConnected) {
                hideLoader()
                bean.isProcessing = false
                binding?.webView?.visibility = View.VISIBLE
            }
            progressBridge?.let {
                it.activity.loadJavascript("javascript:" + it.tag + "(" + isConnected + ")")
            }
            progressCallbacksBridge?.let {
                val activity = it.activity
                for ((key, _) in activity.progressCallbacks) {
                    if (!key.isBlank()) {
                        activity.loadJavascript("javascript:$key($isConnected)")
                    }
                }
            }
        } else if (isConnected) {
            reloadPage()
        } else {
            hideLoader()
        }
    }

    fun readSharedLinks() {
        // Stored share and deeplink values become both pending and last.
        pendingShareContent = SessionPrefs.getString("shareContent", "")
        lastShareContent = pendingShareContent
        pendingDeeplink = SessionPrefs.getString("deeplink", "")
        lastDeeplink = pendingDeeplink
    }

    fun loadJavascript(url: String) {
        this.binding?.let {
            try {
                // Callable from any thread: the load is posted to the WebView's queue above API
                // 23, or run through runOnUiThread otherwise, and a missing binding drops the
                // call.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    it.webView.post { it.webView.loadUrl(url) }
                } else {
                    runOnUiThread { it.webView.loadUrl(url) }
                }
            } catch (t: Throwable) {
                loge(t)
            }
        }
    }

    override fun onPermissionsReady() {
    }

    fun openPermissionsScreen() {
        val permissionIntent = Intent(this, PermissionsActivity::class.java)
        // Request code 29 lands in the "20109, 29" branch of onActivityResult, which completes the
        // permission flow.
        this.startActivityForResult(permissionIntent, 29)
    }

    fun loadPage(url: String): Unit? = this.binding?.let {
        val web_view = it.webView
        // Cleared so showLoader, which does nothing while processing, can show the loader for the
        // new page.
        bean.isProcessing = false

        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                web_view.post { web_view.loadUrl(url) }
                web_view.visibility = View.VISIBLE
                showLoader()
            } else {
                runOnUiThread {
                    web_view.loadUrl(url)
                    web_view.visibility = View.VISIBLE
                    showLoader()
                }
                Unit
            }
        } catch (t: Throwable) {
            loge(t)
            Unit
        }
    }

    fun sendVideoKycPermissionResult(permissionStatus: Boolean) {
        val jo = JSONObject()
        jo.put("permission", permissionStatus)
        jo.put("notification_permission", NotificationManagerCompat.from(this).areNotificationsEnabled())

        // A malformed or empty config falls back to default sampling settings, and a parse error
        // is reported.
        val sampling: BitrateSampling = if (bean.videoKycConfig.length > 0) {
            try {
                gson.fromJson(bean.videoKycConfig, BitrateSampling::class.java)
            } catch (t: Throwable) {
                ErrorReporter.getInstance().recordException(t)
                BitrateSampling()
            }
        } else {
            BitrateSampling()
        }

        // In detail mode the page is not answered here: the sampling state gets await = false and
        // is republished, which lets the sampling flow continue; LiveData.value must be set on the
        // main thread.
        if (FeatureFlags.isVideoKycDetailFlowEnabled() && sampling.requestType == "detail") {
            val state = BitRateSamplingManager.stateLiveData.value
            if (state != null) {
                state.await = false
                BitRateSamplingManager.stateLiveData.value = state
            }
        } else {
            // Only a granted result carries the stored coordinates and network details under
            // "data".
            if (permissionStatus) {
                val dataObject = JSONObject()
                dataObject.put("latitude", LocationFetcher.loadStoredLocation().latitude)
                dataObject.put("longitude", LocationFetcher.loadStoredLocation().longitude)
                for ((key, value) in BitRateSamplingManager.getNetworkInfo(this)) {
                    dataObject.put(key, value)
                }
                jo.put("data", dataObject)
            }
            jo.toString()
            SessionPrefs.getUserId()
            loadJavascript("javascript:" + uploadCallbackFn + "(" + jo + ")")
        }
    }

    fun clearUserData() {
        // All steps share one try, so a failure stops the steps after it; customer_id is
        // overwritten with "0" rather than removed.
        try {
            FirebaseTokenManager.auth.signOut()

            Sync.getInstance()?.clearData(this)

            val editor = SessionPrefs.prefs?.edit()
            editor?.remove("customerId")
            editor?.remove("signUp")
            editor?.apply()

            SessionPrefs.uid = ""
            SessionPrefs.putString("userId", "")
            SessionPrefs.putBoolean("isTestUser", false)

            SharedPrefsHolder.preferences?.edit()?.putString("customer_id", "0")?.apply()
            SessionPrefs.prefs?.edit()?.putString("", "")?.apply()
            SessionPrefs.prefs?.edit()?.putLong("syncTime", 0L)?.apply()

            EventLogger.mFirebaseAnalytics.setUserId(null)
        } catch (ex: Exception) {
            loge(ex)
        }
    }

    fun openFilePicker() {
        try {
            // Request code 25 lands in the RESULT_OK branch that copies the picked document into
            // the cache and uploads it.
            startActivityForResult(Intent.createChooser(getFileChooserIntent(), getLocalizedText("select")), 25)
        } catch (ex: ActivityNotFoundException) {
            runOnUiThread { showToast(getLocalizedText("error_occured")) }
        }
    }

    override fun deliverResponse(data: BridgeResponse<AccountInfo>) {
        // Account data goes to the same page function as upload results.
        loadJavascript("javascript:" + uploadCallbackFn + "(" + gson.toJson(data) + ")")
    }

    fun <T> removeObservers(data: LiveData<T>?, owner: LifecycleOwner) {
        // Observers are removed only when the LiveData exists and has any.
        if (data != null && data.hasObservers()) {
            data.removeObservers(owner)
        }
    }

    override fun onSignInFailed(type: SignInProvider, isRetry: Boolean) {
        // The count goes 0, 1, 2 over two retries; the third failure shows the toast, reports
        // failed/404 to onSignInCompleted and resets the count.
        if (isRetry && signInRetryCount < 2) {
            signInRetryCount++
            signIn(type, null)
            return
        }
        showToast(getLocalizedText("sign_in_failed_error"))
        val data = BridgeResponse<Any?>("failed", "404", null)
        val jsonStr = gson.toJson(data)
        loadJavascript("javascript:onSignInCompleted($jsonStr)")
        signInRetryCount = 0
    }

    fun share(jsonParam: JSONObject) {
        try {
            val pack = jsonParam.optString("packageName")
            val title = jsonParam.optString("title")
            val data = jsonParam.optString("data")
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(Intent.EXTRA_TEXT, data)
            if (!title.isBlank()) {
                shareIntent.putExtra(Intent.EXTRA_TITLE, title)
            }
            shareIntent.type = "text/plain"
            // "sms" targets the default SMS app, or the Google Messages package when none is set;
            // "all" or an empty name leaves the system chooser open to every app; any other value
            // restricts sharing to that package.
            if (pack == "sms") {
                val defaultPackage = Telephony.Sms.getDefaultSmsPackage(this)
                shareIntent.setPackage(defaultPackage ?: "com.google.android.apps.messaging")
            } else if (pack != "all" && pack != "") {
                shareIntent.setPackage(pack)
            }
            startActivity(Intent.createChooser(shareIntent, null))
        } catch (t: Throwable) {
            // If launching throws, a named package opens its Play Store listing instead; with
            // "all" or no package, an error toast is shown.
            try {
                val pack = jsonParam.optString("packageName")
                if (pack != "all" && pack != "") {
                    startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$pack"))
                    )
                } else {
                    showToast(getLocalizedText("error_occured"))
                }
            } catch (e: Throwable) {
            }
        }
    }

    override fun onSignInSuccess(
        type: SignInProvider,
        token: String,
        expiry: Long,
        email: String,
        extraToken: String
    ) {
        signInRetryCount = 0
        // The token and expiry are kept in SessionState before the page is told, so bridge calls
        // made from the page's callback can read them.
        SessionState.token = token
        SessionState.expiry = expiry

        val loginResponse = LoginResponse(token, expiry, email, extraToken)
        val data = BridgeResponse("success", "200", loginResponse)
        val jsonStr = gson.toJson(data)
        loadJavascript("javascript:onSignInCompleted($jsonStr)")

        // In permission flow version 1, a missing READ_SMS grant opens the permission screen,
        // whose return on code 29 runs this callback; if SMS is already granted the callback runs
        // at once.
        if (FeatureFlags.getPdcrVersion() == 1) {
            val targetInfo = mapOf(
                "flow" to "",
                "isAlwaysShowPdcrEnabled" to FeatureFlags.isAlwaysShowPdcrEnabled(),
                "pdcrVersion" to 1,
            )
            signInPermissionCallback = object : DialogController {
                override fun onComplete() {
                    try {
                        loadJavascript("javascript:onPermissionsAllowed()")
                        // The callback clears itself after telling the page, so a later return on
                        // code 29 falls back to reloadPage.
                        signInPermissionCallback = null
                        AnalyticsTracker.logEvent("app_permissions", "", "", extras = targetInfo)
                    } catch (t: Throwable) {
                    }
                }
            }
            val defaultSMSPermission = ArrayList<String>()
            try {
                if (ActivityCompatHelper.checkSelfPermission(this, Manifest.permission.READ_SMS)
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    defaultSMSPermission.add(Manifest.permission.READ_SMS)
                }
            } catch (e: Exception) {
            }
            if (defaultSMSPermission.isNotEmpty()) {
                AnalyticsTracker.logEvent("app_permissions", "", "", extras = targetInfo)
                openPermissionsScreen()
            } else {
                signInPermissionCallback?.onComplete()
            }
        }
    }

    fun addFragment(fragment: Fragment) {
        try {
            val fragmentManager = supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            // Replaces whatever the container holds; the fragment is tagged with its simple class
            // name and kept off the back stack.
            transaction.replace(R.id.fl_container_base, fragment, fragment.javaClass.simpleName.plus(""))
            transaction.disallowAddToBackStack()
            transaction.commitAllowingStateLoss()
            // Applies the change at once, so the fragment is attached before this returns.
            fragmentManager.executePendingTransactions()
        } catch (t: Throwable) {
            loge(t)
        }
    }

    fun openAppSettings(requestCode: Int?) {
        try {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", packageName, null)
            // With a code, the return reaches onActivityResult (startPdcrFlow uses 20110); without
            // one, nothing is reported back.
            if (requestCode != null) {
                startActivityForResult(intent, requestCode)
            } else {
                startActivity(intent)
            }
        } catch (e: Exception) {
        }
    }

    fun showLoader(): Unit? = binding?.let {
        // Same guards as hideLoader: nothing shows while bean.isProcessing is true, and the
        // payslip loader is shown only for payslip titles.
        if (!bean.isProcessing && !bean.docTitle.contains("", true)) {
            if (bean.docTitle == "payslip" || bean.docTitle == "pdpayslip") {
                it.payslipLoader.visibility = View.VISIBLE
            }
            if (it.progressBar.visibility != View.VISIBLE) {
                it.progressBar.visibility = View.VISIBLE
            }
        }
    }

    fun showMessage(message: String) {
        showToast(message)
    }

    fun reloadPage() {
        hideLoader()
        bean.isProcessing = false
        // Offline, the no-internet dialog replaces the load, and its retry comes back here.
        if (!BitRateSamplingManager.isNetworkConnected(this)) {
            showNoInternet()
            return
        }
        presenter.prepare(this)
        PerfTracer.stop("")
        PerfTracer.stop("start_to_load_url")
        PerfTracer.start("page_start")
        // A notification address is loaded once and then cleared; otherwise the login page with
        // referral is loaded.
        if (notificationUrl == "") {
            loadLoginPageWithReferral()
        } else {
            binding?.webView?.visibility = View.VISIBLE
            binding?.webView?.loadUrl(notificationUrl)
            notificationUrl = ""
        }
    }

    fun openBrowser(type: String, url: String, parameters: String, autoFillEnable: Boolean, closeOnError: Boolean) {
        // The retry state is reset before launch; the browser answers on request code 10111, where
        // a returned url goes to browserCallbackFn or is loaded.
        WebViewRetryManager.reset(false)

        val intent = Intent(this, KbBrowserActivity::class.java)
        intent.putExtra("type", type)
        intent.putExtra("url", url)
        intent.putExtra("params", parameters)
        intent.putExtra("autoFillEnable", autoFillEnable)
        intent.putExtra("closeOnError", closeOnError)
        startActivityForResult(intent, 10111)
    }

    override fun onInboxUpdated() {
        try {
            val jo = JSONObject()
            // The unread count is 0 when CleverTap is disabled or has no default instance.
            val unreadMessageCount = if (FeatureFlags.isCleverTapEnabled()) {
                CleverTapAPI.getDefaultInstance(this, null)?.inboxMessageUnreadCount ?: 0
            } else {
                0
            }
            jo.put("unreadMessageCount", unreadMessageCount)
            loadJavascript("javascript:getUpdatedNotificationsCount($jo)")
        } catch (e: Exception) {
            SessionPrefs.getUserId()
        }
    }

    fun acquireWakeLock(levelAndFlags: Int, timeout: Long) {
        try {
            if (FeatureFlags.isWakeLockEnabled()) {
                // The lock is created once with the first caller's flags; later calls with other
                // flags reuse that first lock.
                if (wakeLock == null) {
                    val powerManager = getSystemService("power") as? PowerManager
                    wakeLock = powerManager?.newWakeLock(levelAndFlags, "WebViewActivity::Wakelock")
                }
                val lock = wakeLock
                // Not reference counted, so one release frees it; a call while it is held does not
                // extend the timeout.
                if (lock != null && !lock.isHeld) {
                    wakeLock?.setReferenceCounted(false)
                    wakeLock?.acquire(timeout)
                }
            }
        } catch (t: Throwable) {
            loge(t)
        }
    }

    fun startPdcrFlow(jsCallbackFn: String, userid: String, eventMap: LinkedHashMap<String, Any?>) {
        if (pdcrFlowStarted) {
            return
        }
        pdcrFlowStarted = true

        // The user id is saved on a background thread, and permissionEventMap keeps a snapshot of
        // the extras for the settings-return log.
        ThreadUtil.doAsync(SaveUserIdAction(userid), null)

        permissionEventMap = eventMap.toMap()
        pdcrPermissionCallback = PermissionCallbackRunner(this, jsCallbackFn)
        val hasSmsPermission = hasSmsPermission()

        val featureSet = MapPathResolver.resolve(AnalyticsTracker.getConfig("featureset") as Map<*, *>?, "") as? Map<*, *>
        // alwaysShowPdcr defaults to false when the feature set is missing or the value is not a
        // Boolean.
        val alwaysShowPdcr = (featureSet ?: emptyMap<Any, Any>())["alwaysShowPdcr"] as? Boolean ?: false

        // A user not shown the flow before gets the permission screen; a known user without SMS
        // permission gets the screen or a direct request depending on alwaysShowPdcr; otherwise
        // the callback runs at once.
        if (!isPdcrDisplayedForUser(userid)) {
            eventMap["isPdcrDisplayed"] = false
            eventMap["areAllPermissionsAllowed"] = false
            AnalyticsTracker.logEvent("app_permissions", "", "", extras = eventMap)
            openPermissionsScreen()
        } else if (!hasSmsPermission) {
            eventMap["isPdcrDisplayed"] = true
            eventMap["areAllPermissionsAllowed"] = false
            eventMap["alwaysShowPdcr"] = alwaysShowPdcr
            if (alwaysShowPdcr) {
                AnalyticsTracker.logEvent("app_permissions", "", "", extras = eventMap)
                openPermissionsScreen()
            } else {
                AnalyticsTracker.logEvent("app_permissions", "", "", extras = eventMap)
                val defaultSMSPermission = ArrayList<String>()
                try {
                    if (ActivityCompatHelper.checkSelfPermission(this, Manifest.permission.READ_SMS)
                        != PackageManager.PERMISSION_GRANTED
                    ) {
                        defaultSMSPermission.add(Manifest.permission.READ_SMS)
                    }
                } catch (exception: Exception) {
                }
                // Where the rationale cannot be shown, the user goes to app settings with code
                // 20110; otherwise the SMS permission is requested directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    defaultSMSPermission.any { !shouldShowRequestPermissionRationale(it) }
                ) {
                    // permanently denied, user has to allow it from the app settings
                    runOnUiThread { openAppSettings(20110) }
                } else {
                    PermissionUtils.requestSmsPermission(this)
                }
            }
        } else {
            pdcrPermissionCallback?.onComplete()
        }
    }

    fun addLivenessData(imageData: LinkedHashMap<String, Any?>, responseOfBelrabex: LinkedHashMap<String, Any?>) {
        // Only the two liveness vendors add these fields; a missing or non-string value becomes
        // "".
        if (bean.vendor == "belrabex" || bean.vendor == "syvevia") {
            imageData["hvSignature"] = responseOfBelrabex["hvSignature"] as? String ?: ""
            imageData["hvResponse"] = responseOfBelrabex["hvResponse"] as? String ?: ""
            imageData["isLiveness"] = "true"
        }
    }

    fun subscribeIntegrity(callbackFn: String, subscribe: Boolean) {
        // The listener is registered on every call; on subscribe, an already known verdict (not
        // "-1") is replayed at once, and later ones arrive through onVerdictReady.
        PlayIntegrity.listener = this
        if (subscribe) {
            integrityCallbackFn = callbackFn
            if (callbackFn.length > 0 && IntegrityState.verdict != "-1") {
                val result = JsonObject()
                result.addProperty("deviceRecognitionVerdict", IntegrityState.verdict)
                result.addProperty("piToken", IntegrityState.token)
                result.addProperty("", IntegrityState.status)
                loadJavascript("javascript:" + integrityCallbackFn + "(" + gson.toJson(result) + ")")
            }
        } else {
            integrityCallbackFn = ""
        }
    }

    override fun onUploadFailed(url: String, message: String) {
        hideLoader()
        bean.isProcessing = false
        try {
            // The message is cut to 99 characters for the log.
            AnalyticsTracker.logEvent(
                "api_upload_doc", "uploadDocument", "failure", message.take(99),
                tag = bean.docTitle
            )
        } catch (t: Throwable) {
        }
        if (bean.showUploadToast) {
            if (message == "liveness_fail") {
                showToast(getLocalizedText("liveness_error_retake_photo"))
            } else {
                showToast(getLocalizedText("upload_failed"))
            }
        }
        if (!bean.reloadOnError) {
            binding?.webView?.visibility = View.VISIBLE
        }
        // Ends through onCaptureFailed, which answers the page callback or reloads.
        onCaptureFailed("", false)
    }

    /**
     * True only when READ_SMS is granted; an exception during the check leaves the list empty and
     * so also returns true.
     */
    fun hasSmsPermission(): Boolean {
        val defaultSMSPermission = ArrayList<String>()
        try {
            if (ActivityCompatHelper.checkSelfPermission(this, Manifest.permission.READ_SMS)
                != PackageManager.PERMISSION_GRANTED
            ) {
                defaultSMSPermission.add(Manifest.permission.READ_SMS)
            }
        } catch (exception: Exception) {
        }
        return defaultSMSPermission.isEmpty()
    }

    fun subscribeIdToken(callbackFn: String, register: Boolean) {
        try {
            val map = LinkedHashMap<String, Any?>()
            map["register"] = register
            map["callbackFn"] = callbackFn
            AnalyticsTracker.logEvent("fb_token_refresh", "subscribe_id_token", "", extras = map)
            // A refresh callback is registered only with a non-empty name; any other combination
            // unsubscribes.
            if (register && callbackFn.length > 0) {
                FirebaseTokenManager.subscribeIdToken(true, IdTokenRefreshCallback(this, callbackFn))
            } else {
                FirebaseTokenManager.subscribeIdToken(false, null)
            }
        } catch (t: Throwable) {
        }
    }

    override fun onKeyReceived(key: String) {
        // The key names a localized text and is shown on the UI thread, since it may arrive from
        // another thread.
        runOnUiThread { showToast(getLocalizedText(key)) }
    }

    /**
     * Input is an array of {"package": name}; entries not installed or malformed are skipped, so
     * asking for two apps with one installed returns a one-element array of appName and
     * appPackage.
     */
    fun getInstalledApps(apps: JSONArray): String {
        val packageManager = packageManager
        val installedApps = ArrayList<HashMap<String, String>>()
        val arrayLength = apps.length()
        for (index in 0 until arrayLength) {
            try {
                val appInfo: ApplicationInfo = packageManager.getApplicationInfo(
                    apps.getJSONObject(index).getString("package"),
                    PackageManager.GET_META_DATA
                )
                val installedApp = HashMap<String, String>()
                installedApp["appName"] = packageManager.getApplicationLabel(appInfo).toString()
                installedApp["appPackage"] = appInfo.packageName
                installedApps.add(installedApp)
            } catch (e: Exception) {
            }
        }
        return gson.toJson(installedApps)
    }

    fun updateLifecycleState(action: String) {
        try {
            lifecycleState = action
            // Epoch milliseconds as a string, read by notifyLifecycleState and by the bridge's
            // currentStateTimeStamp.
            lifecycleStateTime = System.currentTimeMillis().toString()
        } catch (t: Throwable) {
            loge(t)
        }
    }

    override fun getInterceptor(): Interceptor {
        val interceptor: Interceptor
        // One process-wide interceptor, created lazily under the lock so concurrent callers get
        // the same instance.
        synchronized(NetworkInterceptor.LOCK) {
            if (NetworkInterceptor.instance == null) {
                NetworkInterceptor.instance = NetworkInterceptor()
            }
            interceptor = NetworkInterceptor.instance!!
        }
        return interceptor
    }

    // Device fields as a query string (key=value&...), read by the upload and the bridge's getDeviceInfo.
    fun buildRequestParams(context: Context): String =
        IntegrityApiClient.buildRequestParams(context).entries.joinToString("&") { "${it.key}=${it.value ?: ""}" }

    fun checkCameraPermission() {
        val missingPermissions = ArrayList<String>()
        if (ActivityCompatHelper.checkSelfPermission(this, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
        ) {
            missingPermissions.add(Manifest.permission.CAMERA)
        }
        // With the camera granted, capture starts from the bean's document fields; otherwise each
        // missing permission is logged and code 10106 requests them, and
        // onRequestPermissionsResult resumes the capture.
        if (missingPermissions.isEmpty()) {
            presenter.startCapture(this, bean.docTitle, bean.docSource, bean.postId, bean.moreInfo)
        } else {
            val associatedValues = mapOf("source" to bean.docSource, "documentTitle" to bean.docTitle)
            for (permission in missingPermissions) {
                logPermissionEvent(permission, null, true, associatedValues)
            }
            PermissionUtils.requestPermissions(missingPermissions, 10106, this)
        }
    }

    fun setWebViewLayerType(layerType: Int) {
        val webView = binding?.webView
        // Skips the refresh when the WebView already uses that layer type; otherwise the change is
        // posted to the WebView's queue.
        if (webView != null && webView.layerType == layerType) {
            return
        }
        binding?.webView?.post(LayerRefreshTask(layerType, this))
    }

    fun checkVideoKycPermissions() {
        val missingPermissions = getMissingVideoKycPermissions()
        if (missingPermissions.isEmpty()) {
            sendVideoKycPermissionResult(true)
        } else {
            val associatedValues = mapOf("source" to "")
            for (permission in missingPermissions) {
                logPermissionEvent(permission, null, true, associatedValues)
            }
            // Request code 10109 returns to onRequestPermissionsResult, which sends the video KYC
            // permission result.
            PermissionUtils.requestPermissions(missingPermissions, 10109, this)
        }
    }

    fun sendVideoKycUploadResult(isSuccess: Boolean, `object`: LinkedHashMap<String, Any?>?) {
        // The title is cleared first, so the loader guards and later results no longer match the
        // video KYC document.
        bean.docTitle = ""
        val responseString = if (isSuccess) {
            gson.toJson(BridgeResponse("success", "200", `object`))
        } else {
            gson.toJson(BridgeResponse<Any?>("failed", "204", null))
        }
        SessionPrefs.getUserId()
        loadJavascript("javascript:" + uploadCallbackFn + "(" + responseString + ")")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            // Exceptions from the base class are logged so the routing below still runs.
            super.onActivityResult(requestCode, resultCode, data)
        } catch (e: Exception) {
            loge(e)
        }

        // While a sign-in is running, any result goes to the sign-in handler, as do codes 27, 34,
        // 35 and 37.
        if (isSignInFlow || requestCode == 27 || requestCode == 34 || requestCode == 35 || requestCode == 37) {
            onSignInActivityResult(requestCode, resultCode, data)
            return
        }

        when (requestCode) {
            // image picked from gallery
            21 -> {
                if (resultCode != Activity.RESULT_OK) {
                    if (resultCode != Activity.RESULT_CANCELED) {
                        presenter.logCaptureEvent(this, "fetch_failed", bean.docTitle)
                    } else {
                        presenter.logCaptureEvent(this, "fetch_cancelled", bean.docTitle)
                    }
                } else {
                    try {
                        val imageUri = data?.data
                        if (imageUri != null) {
                            var imageBitmap: Bitmap? = null
                            try {
                                showLoader()
                                // The gallery image is decoded, re-saved through ImageUtils and
                                // handed to the presenter under a random name.
                                imageBitmap = MediaStore.Images.Media.getBitmap(
                                    contentResolver,
                                    Uri.parse(imageUri.toString())
                                )
                                imageFile = ImageUtils.saveBitmap(this, imageBitmap, imageUri)
                                val random = Random()
                                val builder = StringBuilder(10)
                                // Ten characters from a 36-character alphabet, e.g. a cheque
                                // becomes "cheque_k3x9a0m2qz.jpg".
                                for (i in 0 until 10) {
                                    builder.append("0123456789abcdefghijklmnopqrstuvwxyz"[random.nextInt(36)])
                                }
                                val fileName = bean.docTitle + "_" + builder.toString() + "." + imageFile!!.extension
                                presenter.writeFile(imageFile!!, fileName)
                            } catch (t: Throwable) {
                                hideLoader()
                                t.localizedMessage
                                SessionPrefs.getUserId()
                                ErrorReporter.getInstance().recordException(t)
                            } finally {
                                // The decoded bitmap is recycled on every path, success or
                                // failure.
                                imageBitmap?.let {
                                    if (!it.isRecycled) {
                                        it.recycle()
                                    }
                                }
                            }
                        } else {
                            showToast(getLocalizedText("image_fetch_failed"))
                        }
                    } catch (e: Throwable) {
                        showToast(getLocalizedText("image_fetch_failed"))
                    }
                }
            }

            // image captured from camera
            22 -> {
                if (resultCode != Activity.RESULT_OK) {
                    if (resultCode != Activity.RESULT_CANCELED) {
                        presenter.logCaptureEvent(this, "capture_failed", bean.docTitle)
                        onCaptureFailed("", false)
                    } else {
                        presenter.logCaptureEvent(this, "capture_cancelled", bean.docTitle)
                        onCaptureFailed("", false)
                    }
                } else {
                    try {
                        presenter.logCaptureEvent(this, "capture_success", bean.docTitle)
                        showLoader()
                        // imageFile was set through openFile before the camera opened; a failed
                        // decode makes the !! below throw, which the catch turns into a capture
                        // failure.
                        val resultBitmap = BitmapFactory.decodeFile(this.imageFile.toString())
                        val capturedFile = this.imageFile as File
                        // The authority must match the provider declared for the app, or
                        // getUriForFile throws.
                        val imageUri = FileProvider.getUriForFile(
                            this, "com.caltevex.android.fileprovider", capturedFile
                        )
                        this.imageFile = ImageUtils.saveBitmap(this, resultBitmap!!, imageUri!!)
                        resultBitmap.recycle()
                        val random = Random()
                        val builder = StringBuilder(10)
                        for (i in 0 until 10) {
                            builder.append("0123456789abcdefghijklmnopqrstuvwxyz"[random.nextInt(36)])
                        }
                        val fileName = bean.docTitle + "_" + builder.toString() + "." + imageFile!!.extension
                        presenter.writeFile(imageFile!!, fileName)
                    } catch (e: Exception) {
                        binding?.webView?.visibility = View.VISIBLE
                        hideLoader()
                        e.localizedMessage
                        SessionPrefs.getUserId()
                        if (bean.showUploadToast) {
                            showToast(getLocalizedText("image_fetch_failed"))
                        }
                        onCaptureFailed("", false)
                    }
                }
            }

            36 -> {
                try {
                    // Back from developer settings: the state is reported, then either the
                    // no-internet dialog or the login page follows.
                    val isPromptInProgress = developerOptionsPrompt?.isVisible == true
                    val associatedValues = mapOf("isPromptInProgress" to isPromptInProgress)
                    DeveloperSettings.reportDeveloperSettings(
                        applicationContext,
                        "developer_options_settings_check",
                        bean.locationSource,
                        "on_activity_result",
                        associatedValues,
                        true
                    )
                    hideLoader()
                    if (!BitRateSamplingManager.isNetworkConnected(this)) {
                        showNoInternet()
                    } else {
                        loadLoginPageWithReferral()
                    }
                } catch (t: Throwable) {
                }
            }

            38 -> {
                try {
                    NotifPermissionHelper.log(this, "permission_settings_clicked")
                } catch (t: Throwable) {
                }
            }

            10111 -> {
                if (data != null) {
                    val url = data.getStringExtra("url")
                    if (url != null) {
                        val callbackFn = browserCallbackFn
                        if (callbackFn != null) {
                            // The page gets the decoded address, as a quoted literal whose "%" survives the
                            // percent-decoding that a javascript: address goes through
                            loadJavascript("javascript:" + callbackFn + "(" + JSONObject.quote(Uri.decode(url)).replace("%", "%25") + ")")
                        } else {
                            loadPage(url)
                        }
                    }
                } else {
                    // With no data, a retry is allowed only for result code 1201 with a recorded
                    // last source; otherwise the page callback gets no argument or the login page
                    // loads.
                    if (WebViewRetryManager.isRetryEnabled("") && resultCode == 1201 &&
                        WebViewRetryManager.lastSource.length > 0
                    ) {
                        loadPage(WebViewRetryManager.lastSource)
                    } else {
                        val callbackFn = browserCallbackFn
                        if (callbackFn != null) {
                            loadJavascript("javascript:" + callbackFn + "()")
                        } else {
                            loadLoginPage()
                        }
                    }
                    // The retry state is reset only on this no-data path.
                    WebViewRetryManager.reset(true)
                }
            }

            20109, 29 -> {
                val featureSet = MapPathResolver.resolve(AnalyticsTracker.getConfig("featureset") as Map<*, *>?, "") as? Map<*, *>
                // Version 2 is the default when the feature set holds no number; any version other
                // than 1 or 2 does nothing here.
                val pdcrVersion = ((featureSet ?: emptyMap<Any, Any>())[""] as? Number ?: 2).toInt()
                when (pdcrVersion) {
                    1 -> {
                        val callback = signInPermissionCallback
                        if (callback != null) {
                            callback.onComplete()
                        } else {
                            reloadPage()
                        }
                    }
                    2 -> {
                        // Version 2 saves the current user id before completing, so
                        // isPdcrDisplayedForUser can later match it; with no pending callback, the
                        // start page reloads.
                        ThreadUtil.doAsync({ SessionPrefs.putString("", SessionPrefs.getUserId()) }, null)
                        val callback = pdcrPermissionCallback
                        if (callback != null) {
                            callback.onComplete()
                        } else {
                            reloadPage()
                        }
                    }
                }
            }

            // back from app settings opened for the sms permission
            20110 -> {
                try {
                    val featureSet = MapPathResolver.resolve(AnalyticsTracker.getConfig("featureset") as Map<*, *>?, "") as? Map<*, *>
                    val pdcrVersion = ((featureSet ?: emptyMap<Any, Any>())[""] as? Number ?: 2).toInt()
                    // In version 2, the login page reloads and the redirection is logged with a
                    // fresh SMS grant check, then the stored extras are dropped.
                    if (pdcrVersion == 2) {
                        loadLoginPage()
                        val eventMap = permissionEventMap
                        val redirectionMap: MutableMap<String, Any?>? = if (eventMap != null) {
                            eventMap.toMutableMap().also { it["areAllPermissionsAllowed"] = hasSmsPermission() }
                        } else {
                            null
                        }
                        AnalyticsTracker.logEvent(
                            "app_permissions", "app_details_redirection", "",
                            tag = "response", extras = redirectionMap
                        )
                        permissionEventMap = null
                    }
                } catch (t: Throwable) {
                }
            }

            28 -> {
                loadJavascript("javascript:pushLoadingScreen()")
            }

            // Location Enable/Disable Result
            30 -> {
                // This is the answer to the settings dialog started by enableGps: OK fetches again
                // with setResultOnResume true, anything else answers the page with 204.
                if (resultCode == Activity.RESULT_OK) {
                    AnalyticsTracker.logEvent("loc_fetch", "enable_gps_request", "success", tag = bean.locationSource)
                    fetchLocation(true)
                } else {
                    AnalyticsTracker.logEvent("loc_fetch", "enable_gps_request", "failure", tag = bean.locationSource)
                    stopLocationFetch()
                }
            }

            31 -> {
                val callback = if (data != null && data.hasExtra("callback")) data.getStringExtra("callback") else null
                val params = if (data != null && data.hasExtra("params")) data.getStringExtra("params") else null
                if (StringUtils2.isNotBlank(callback) && StringUtils2.isNotBlank(params)) {
                    // params is a String, so gson.toJson makes it a quoted string literal: {"a":1}
                    // arrives as the string "{\"a\":1}".
                    loadJavascript("javascript:" + callback + "(" + gson.toJson(params) + ")")
                }
            }

            32 -> {
            }

            // user comes back from the settings page during the gps flow
            33 -> {
                val associatedValues = mapOf("source" to bean.locationSource)
                val status: String
                // Permission granted in settings continues to the GPS check; otherwise the page
                // gets the denied location response.
                if (ActivityCompatHelper.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    status = "1"
                    logPermissionEvent(Manifest.permission.ACCESS_COARSE_LOCATION, "1", false, associatedValues)
                    enableGps()
                } else {
                    logPermissionEvent(Manifest.permission.ACCESS_COARSE_LOCATION, "0", false, associatedValues)
                    sendLocationDenied()
                    status = "0"
                }
                try {
                    AnalyticsTracker.logEvent(
                        "loc_fetch", Manifest.permission.ACCESS_COARSE_LOCATION, "",
                        "permission_clicked", "from_settings_page", "app_permissions",
                        extras = mapOf("source" to bean.locationSource, "status" to status)
                    )
                } catch (t: Throwable) {
                }
            }

            else -> {
                // Only RESULT_OK reaches codes 24, 25 and 10107; a non-OK result on 10107 cancels
                // the page's chooser, and other codes are ignored.
                if (resultCode == Activity.RESULT_OK) {
                    when (requestCode) {
                        24 -> {
                            val bundle = data?.extras
                            // When document responses are enabled on both the bean and the remote
                            // side, the page receives responseJson plus any error fields, and the
                            // rest of this branch is skipped.
                            if (bean.isDocResponse && RemoteConfig.isDocResponseEnabled()) {
                                try {
                                    val responseMap = LinkedHashMap<String, Any?>()
                                    responseMap.putAll(getUploadResponseMap())
                                    if (bundle != null && data.hasExtra("errorCode")) {
                                        responseMap["errorCode"] = bundle.getString("errorCode") ?: ""
                                        responseMap["errorMessage"] = bundle.getString("errorMessage") ?: ""
                                        val response = gson.toJson(BridgeResponse("failed", "204", responseMap))
                                        loadJavascript("javascript:" + uploadCallbackFn + "(" + response + ")")
                                    } else {
                                        val response = gson.toJson(BridgeResponse("success", "200", responseMap))
                                        loadJavascript("javascript:" + uploadCallbackFn + "(" + response + ")")
                                    }
                                } catch (t: Throwable) {
                                }
                                return
                            }

                            // Returning with LOAD_OTHER_DOCS_PAGE 25 opens the address-proof page
                            // with the current page's query; otherwise the page reloads.
                            if (bundle != null && bundle.getInt("LOAD_OTHER_DOCS_PAGE") == 25) {
                                this.binding?.let {
                                    val queryUrl = Uri.parse(it.webView.url).query
                                    loadPage(RemoteConfig.getBaseUrl() + "docs/addressproof?" + queryUrl)
                                }
                                return
                            }
                            this.binding?.webView?.reload()
                        }

                        25 -> {
                            // The copy runs on a background dispatcher into the cache as
                            // title_timestamp, then the presenter gets the file on the main
                            // thread.
                            lifecycleScope.launch(Dispatchers.Main) {
                                val documentUri = data?.data
                                if (documentUri == null) {
                                    showToast(getLocalizedText("image_fetch_failed"))
                                    return@launch
                                }
                                showLoader()
                                try {
                                    val document = withContext(Dispatchers.Default) {
                                        val target = File(cacheDir, bean.docTitle + "_" + System.currentTimeMillis())
                                        contentResolver.openInputStream(documentUri)?.use { input ->
                                            target.outputStream().use { output -> input.copyTo(output) }
                                        }
                                        target
                                    }
                                    imageFile = document
                                    presenter.writeFile(document, document.name)
                                } catch (t: Throwable) {
                                    hideLoader()
                                    showToast(getLocalizedText("upload_failed"))
                                }
                            }
                        }

                        // file chooser opened by the web page
                        10107 -> {
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    // With no pending callback there is nothing to answer, so the
                                    // result is ignored.
                                    if (filePathCallback == null) {
                                        return
                                    }
                                    val dataString = data?.dataString
                                    val results: Array<Uri>?
                                    if (dataString != null) {
                                        // A path rejected by the validator is answered as a failed
                                        // upload, which also releases the callback with an empty
                                        // array.
                                        if (FileValidator.isInvalidPath(dataString)) {
                                            showUploadFailed(this)
                                            return
                                        }
                                        results = arrayOf(Uri.parse(dataString))
                                    } else {
                                        // No data string gives null results, which the WebView
                                        // treats as no file chosen.
                                        results = null
                                    }
                                    val callback = filePathCallback!!
                                    callback.onReceiveValue(results)
                                    filePathCallback = null
                                }
                            } catch (e: SecurityException) {
                                // Every exception type takes the same path: a failure toast, an
                                // empty answer to the pending callback and an error report.
                                showUploadFailed(this)
                                e.localizedMessage
                                SessionPrefs.getUserId()
                                ErrorReporter.getInstance().recordException(e)
                            } catch (e: Exception) {
                                showUploadFailed(this)
                                e.localizedMessage
                                SessionPrefs.getUserId()
                                ErrorReporter.getInstance().recordException(e)
                            } catch (t: Throwable) {
                                showUploadFailed(this)
                                t.localizedMessage
                                SessionPrefs.getUserId()
                                ErrorReporter.getInstance().recordException(t)
                            }
                        }

                        else -> {
                            showToast(getLocalizedText("invalid_image"))
                        }
                    }
                } else if (requestCode == 10107) {
                    cancelFileChooser(getLocalizedText("upload_cancelled"))
                }
            }
        }
    }

    override fun onBackPressed() {
        // Back presses are ignored while the loader shows; otherwise, on the WebView's queue,
        // history goes back one step or the double-press exit runs.
        val isLoaderVisible = this.binding?.progressBar?.visibility == View.VISIBLE
        if (!isLoaderVisible) {
            this.binding?.webView?.post {
                val webView = binding?.webView
                if (webView != null && webView.canGoBack()) {
                    webView.goBack()
                } else {
                    exitOnDoublePress()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            try {
                // Restored instances set the session start time in seconds if it was never set,
                // before the base onCreate runs.
                if (FirebaseTokenManager.sessionStartTime == 0L) {
                    FirebaseTokenManager.sessionStartTime = System.currentTimeMillis() / 1000
                }
            } catch (t: Throwable) {
            }
        }
        super.onCreate(savedInstanceState)
        try {
            val viewBinding = ActivityWebViewBinding.inflate(layoutInflater)
            this.binding = viewBinding
            setContentView(viewBinding.root)

            try {
                // The transition is suppressed only above API 33.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                    overridePendingTransition(0, 0)
                }
            } catch (t: Throwable) {
            }

            // Order matters: the presenter needs the bean, and the WebView's clients and bridge
            // need both.
            initBean()
            initPresenter()
            setupWebView()

            // Check if the activity was opened from a notification
            if (intent.getStringExtra("notifUrl") != null) {
                notificationUrl = intent.getStringExtra("notifUrl") ?: ""
            }

            inAppUpdateManager = InAppUpdateManager(this)

            // The config is fetched only if it has not already been reported as fetched; the
            // observer below runs once the flag turns true.
            if (AnalyticsTracker.liveFlag.value != true) {
                fetchConfig()
            }
            // Once the config is fetched: the capture SDK's face-detection check and both capture SDKs' config prefetch.
            AnalyticsTracker.liveFlag.observe(this) { fetched ->
                if (fetched != true) return@observe
                HyperSnapSDK.checkFaceDetection(applicationContext, CallbackHelper())
                ThreadUtil.doAsyncWithCallback(BelraBexPrefetch(applicationContext), null)
                val params = ParamsProvider.getInstance()
                val clients = linkedMapOf(params.getParam(9) to params.getParam(10), params.getParam(11) to params.getParam(12))
                ThreadUtil.doAsyncWithCallback(PrefetchConfigsAction(applicationContext, SyveViaEnvironment.PRODUCTION, clients), null)
            }

            readSharedLinks()

            setupCacheAndObservers()

            // CleverTap is looked up on a background dispatcher so its setup stays off the main
            // thread.
            lifecycleScope.launch(Dispatchers.Default) {
                val cleverTap = CleverTapAPI.getDefaultInstance(applicationContext, null)
                if (cleverTap != null) {
                    CleverTapAPI.onActivityResumed(this@WebViewActivity)
                }
            }

            // On recreation, fragments restored by the system are removed so they do not stack on
            // new ones.
            if (savedInstanceState != null) {
                AnalyticsTracker.logEvent("activity_lifecycle", "recreated", "", tag = "")
                removeStaleFragments(supportFragmentManager)
            }

            logDisplayInfo(this)
        } catch (pckNotFound: PackageManager.NameNotFoundException) {
            handleCreateError(pckNotFound)
        } catch (e: InflateException) {
            handleCreateError(e)
        } catch (e: Exception) {
            handleCreateError(e)
        }
        PerfTracer.stop("")
        PerfTracer.start("")
    }

    override fun onDestroy() {
        // The page is told about destroy before the base call and while the binding still exists;
        // the binding is cleared only at the end.
        updateLifecycleState("destroy")

        this.lifecycleBridge?.let { context ->
            context.activity.loadJavascript("javascript:" + context.callbackFn + "(\"destroy\")")
        }

        this.lifecycleStateBridge?.let {
            notifyLifecycleState(it.activity, "destroy")
        }

        super.onDestroy()
        try {
            // The check covers an onCreate that failed before initPresenter ran.
            if (this::presenter.isInitialized) {
                presenter.detach()
            }
        } catch (e: Exception) {
            loge(e)
        }

        removeObservers(SessionPrefs.integerLiveData, this)
        this.chromeClient?.let {
            it.activity = null
            it.fileChooserCallback = null
        }

        this.locationTimer?.cancel()
        this.locationTimer = null
        this.locationFetchStartTime = 0L

        this.developerOptionsPrompt = null
        this.binding = null
        WebViewRetryManager.reset(true)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A notification address loads straight away; otherwise newly stored share or deeplink
        // content becomes pending and last, and the login page reloads only when something is new.
        if (intent?.getStringExtra("notifUrl") != null) {
            val url = intent.getStringExtra("notifUrl") ?: ""
            if (url.length > 0) {
                loadPage(url)
            }
        } else { // share, deeplink, app links resolved
            val shareContent = SessionPrefs.getString("shareContent", "")
            if (shareContent != "") {
                pendingShareContent = shareContent
                lastShareContent = shareContent
            }
            val deepLink = SessionPrefs.getString("deeplink", "")
            if (deepLink != "") {
                pendingDeeplink = deepLink
                lastDeeplink = deepLink
            }

            if (shareContent != "" || deepLink != "") {
                loadLoginPageWithReferral()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        updateLifecycleState("pause")

        this.lifecycleBridge?.let { context ->
            context.activity.loadJavascript("javascript:" + context.callbackFn + "(\"pause\")")
        }

        this.lifecycleStateBridge?.let {
            notifyLifecycleState(it.activity, "pause")
        }

        // Unregistered on pause; downloadFile registers a new receiver the next time it runs.
        val receiver = this.downloadReceiver
        if (receiver != null) {
            unregisterReceiver(receiver)
            this.downloadReceiver = null
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        var status = "0"
        // Code 10101 handles the permission screen's batch: a notification permission counts as
        // granted whatever the answer, and a denial whose rationale cannot be shown stops the loop
        // with -1.
        if (requestCode == 10101) {
            var grantedCount = 0
            for (i in grantResults.indices) {
                val result = grantResults[i]
                val permission = permissions[i]
                if (permission == Manifest.permission.POST_NOTIFICATIONS) {
                    grantedCount++
                    NotifPermissionHelper.log(this, "permission_clicked")
                } else if (result == PackageManager.PERMISSION_DENIED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permission)) {
                        PermissionTracker.logPermissionStatus(this, permissions[i], "2", "WebViewActivity")
                        grantedCount = -1
                        break
                    }
                    PermissionTracker.logPermissionStatus(this, permissions[i], "0", "WebViewActivity")
                } else {
                    grantedCount++
                    PermissionTracker.logPermissionStatus(this, permissions[i], "1", "WebViewActivity")
                }
            }

            // permanently denied, redirect to the app settings
            if (grantedCount < 0) {
                // A permanent denial shows a toast, reopens the flow guard and sends the user to
                // app settings with code 20110.
                val message = String.format(
                    getString(R.string.loc_permission_redirect_toast),
                    PermissionUtils.getAppName(this)
                )
                try {
                    Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
                } catch (e: Exception) {
                }
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.fromParts("package", packageName, null)
                pdcrFlowStarted = false
                AnalyticsTracker.logEvent(
                    "app_permissions", "app_details_redirection", "",
                    tag = "request", extras = permissionEventMap
                )
                startActivityForResult(intent, 20110)
                return
            }

            // Example: READ_SMS granted and notifications denied gives a count of 2 of 2, so the
            // flow completes; a plain denial instead opens the recheck fragment.
            if (grantedCount == permissions.size) {
                EventLogger.logEvent(
                    this, SessionPrefs.getUserId(),
                    mapOf("action" to "app_permissions", "category" to "permissions_given")
                )
                val manufacturer = Build.MANUFACTURER.lowercase(Locale.getDefault())
                if ("" == manufacturer && Manifest.permission.READ_SMS in permissions) {
                    val mfaDialog = PermissionBottomSheet(
                        this, arrayListOf("service_sms"), 20109,
                        WebViewActionCallback(20109, this)
                    )
                    mfaDialog.isCancelable = false
                    permissionCallbackAlt = mfaDialog
                    mfaDialog.show(supportFragmentManager, logTag)
                    return
                }
                // With no extra sheet needed, the pending permission callback finishes the flow.
                pdcrPermissionCallback?.onComplete()
                return
            }
            addFragment(PermissionsRecheckFragment())
            return
        }

        val failedPermissions = ArrayList<String>()
        if (requestCode == 10112) {
            NotifPermissionHelper.log(this, "permission_clicked")
        } else if (requestCode == 10113) {
            // Location answer: granted continues to the GPS check, a denial whose rationale cannot
            // be shown opens the location prompt sheet, and a plain denial answers the page;
            // status stays "0" in that last case.
            val associatedValues = mapOf("source" to bean.locationSource)
            if (ActivityCompatHelper.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
            ) {
                logPermissionEvent(Manifest.permission.ACCESS_COARSE_LOCATION, "1", false, associatedValues)
                enableGps()
                status = "1"
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            ) {
                logPermissionEvent(Manifest.permission.ACCESS_COARSE_LOCATION, "2", false, associatedValues)
                PermissionPromptSheet("location", PermissionRequestListener(this, associatedValues))
                    .show(supportFragmentManager, "LocationPermissionPrompt")
                status = "2"
            } else {
                logPermissionEvent(Manifest.permission.ACCESS_COARSE_LOCATION, "0", false, associatedValues)
                sendLocationDenied()
            }
            try {
                AnalyticsTracker.logEvent(
                    "loc_fetch", Manifest.permission.ACCESS_COARSE_LOCATION, "", "permission_clicked",
                    tag = "app_permissions",
                    extras = mapOf("source" to bean.locationSource, "status" to status)
                )
            } catch (t: Throwable) {
            }
        } else if (!grantResults.contains(PackageManager.PERMISSION_DENIED)) {
            // With no denial, camera requests (10106) start capture and video KYC requests (10109)
            // report success.
            if (requestCode == 10106) {
                val associatedValues = mapOf("source" to bean.docSource, "documentTitle" to bean.docTitle)
                for (permission in permissions) {
                    logPermissionEvent(permission, "1", false, associatedValues)
                }
                presenter.startCapture(this, bean.docTitle, bean.docSource, bean.postId, bean.moreInfo)
            } else if (requestCode == 10109) {
                val associatedValues = mapOf("source" to "")
                for (permission in permissions) {
                    logPermissionEvent(permission, "1", false, associatedValues)
                }
                sendVideoKycPermissionResult(true)
            }
        } else {
            // On any denial, each still-missing camera or microphone permission is listed by its
            // label and logged as "2" or "0".
            val associatedValues: Map<String, Any?> = if (requestCode == 10109) {
                mapOf("source" to "")
            } else {
                mapOf("source" to bean.docSource, "documentTitle" to bean.docTitle)
            }
            var hasPermanentlyDeniedPermission = false
            for (permission in permissions) {
                if (ActivityCompatHelper.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    if (permission == Manifest.permission.CAMERA) {
                        failedPermissions.add("Camera")
                    } else if (permission == Manifest.permission.RECORD_AUDIO) {
                        failedPermissions.add("Microphone")
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permission)) {
                        logPermissionEvent(permission, "2", false, associatedValues)
                        hasPermanentlyDeniedPermission = true
                    } else {
                        logPermissionEvent(permission, "0", false, associatedValues)
                    }
                }
            }
            // redirect to the settings only if at least one permission is permanently denied
            if (hasPermanentlyDeniedPermission) {
                if (requestCode == 10106) {
                    onCaptureFailed("", false)
                } else if (requestCode == 10109) {
                    sendVideoKycPermissionResult(false)
                }
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.fromParts("package", packageName, null)
                startActivity(intent)
            } else {
                val dialog = PermissionBottomSheet(
                    this, failedPermissions, requestCode,
                    WebViewActionCallback(requestCode, this)
                )
                dialog.isCancelable = false
                dialog.show(supportFragmentManager, logTag)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        updateLifecycleState("resume")

        this.lifecycleBridge?.let { context ->
            context.activity.loadJavascript("javascript:" + context.callbackFn + "(\"resume\")")
        }

        this.lifecycleStateBridge?.let {
            notifyLifecycleState(it.activity, "resume")
        }
    }

    override fun onStart() {
        super.onStart()
        PerfTracer.start("")
    }

    override fun onStop() {
        super.onStop()
        updateLifecycleState("stop")

        this.lifecycleBridge?.let { context ->
            context.activity.loadJavascript("javascript:" + context.callbackFn + "(\"stop\")")
        }

        this.lifecycleStateBridge?.let {
            notifyLifecycleState(it.activity, "stop")
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onTokenFetchFailed(jsCallbackFn: String) {
        // The page gets the number 401 as its argument, through the same default function name as
        // showAlert.
        val childResponseFunction = if (jsCallbackFn.length == 0) "onTokenFetchResponse" else jsCallbackFn
        loadJavascript("javascript:" + childResponseFunction + "(401)")
    }

    override fun showError(url: String, error: String) {
        hideLoader()
        bean.isProcessing = false
        // reset flag to false
        bean.isLiveness = false
        // Payslip failures go to onPaySlipUploaded, other titles go through onCaptureFailed with
        // an optional toast, and an empty title or incomeVerifyStatement gets the failure object
        // on uploadCallbackFn.
        if (bean.docTitle != "incomeVerifyStatement" && bean.docTitle != "") {
            if (bean.docTitle.contains("", true)) {
                try {
                    val customError = if (error.length > 0) error else "Upload File Failed."
                    ErrorReporter.getInstance().recordException(Throwable(customError))
                } catch (t: Throwable) {
                }
                sendVideoKycUploadResult(false, null)
                return
            }
            if (bean.docTitle != "payslip" && bean.docTitle != "pdpayslip") {
                if (!bean.reloadOnError) {
                    binding?.webView?.visibility = View.VISIBLE
                }
                onCaptureFailed("", false)
                if (bean.showUploadToast) {
                    showToast(getLocalizedText("upload_failed"))
                }
                return
            }
            sendUploadFailure("onPaySlipUploaded")
            showToast(getLocalizedText("upload_failed"))
            return
        }
        sendUploadFailure(uploadCallbackFn)
        showToast(getLocalizedText("upload_failed"))
    }

    // Clears the cache when the remote config rolls it out, then starts observing the config.
    fun setupCacheAndObservers() {
        lifecycleScope.launch(Dispatchers.Main) {
            var cacheConfigValue: Any? = AnalyticsTracker.getConfig("configs")
            // Walks configs then cacheConfig; a missing or non-map value leaves an empty map, so
            // isEnabled 1 and 100 percent apply by default.
            for (key in "cacheConfig".split(*charArrayOf())) {
                if (cacheConfigValue is Map<*, *>) {
                    cacheConfigValue = cacheConfigValue[key]
                }
            }
            val cacheConfig = cacheConfigValue as? Map<*, *> ?: emptyMap<Any, Any>()
            val isEnabled = (cacheConfig["isEnabled"] as? Number ?: 1).toInt()
            val rolloutPercent = (cacheConfig["rolloutPercent"] as? Number ?: 100).toInt()
            if (SessionPrefs.isUserInRolloutPercent(isEnabled, rolloutPercent)) {
                var workerConfigValue: Any? = AnalyticsTracker.getConfig("configs")
                for (key in "cacheConfig/clearCacheOnWorker".split('/')) {
                    if (workerConfigValue is Map<*, *>) {
                        workerConfigValue = workerConfigValue[key]
                    }
                }
                val workerConfig = workerConfigValue as? Map<*, *> ?: emptyMap<Any, Any>()
                // Worker mode defaults to off (0 and 0 percent); when on, clearing runs on a
                // background dispatcher, otherwise on the main thread.
                val isWorkerEnabled = (workerConfig["isEnabled"] as? Number ?: 0).toInt()
                val workerRolloutPercent = (workerConfig["rolloutPercent"] as? Number ?: 0).toInt()
                if (SessionPrefs.isUserInRolloutPercent(isWorkerEnabled, workerRolloutPercent)) {
                    withContext(Dispatchers.Default) {
                        clearCache(this@WebViewActivity)
                    }
                } else {
                    clearCache(this@WebViewActivity)
                }
            }
            // The dialog-state observer is attached after the cache step whether or not clearing
            // ran; onDestroy removes it.
            SessionPrefs.integerLiveData.observe(this@WebViewActivity, DialogStateObserver(this@WebViewActivity))
        }
    }

    fun sendLocationDenied() {
        try {
            // The stored location is turned into a JSON object and marked with location-enabled
            // state and a false permission grant; any error sends an empty object instead.
            val responseObj = gson.fromJson(gson.toJson(LocationFetcher.loadStoredLocation()), JsonObject::class.java)
            responseObj.addProperty("isLocationEnabled", LocationFetcher.isLocationEnabled(this, false))
            responseObj.addProperty("isPermissionGranted", false)
            val response = gson.toJson(BridgeResponse("failed", "204", responseObj))
            loadJavascript("javascript:" + locationCallbackFn + "(" + response + ")")
        } catch (t: Throwable) {
            loadJavascript("javascript:" + locationCallbackFn + "({})")
        }
    }

    override fun onVerdictReady() {
        // Silent unless the page subscribed through subscribeIntegrity.
        if (integrityCallbackFn.length > 0) {
            val resultJSON = JsonObject()
            resultJSON.addProperty("deviceRecognitionVerdict", IntegrityState.verdict)
            resultJSON.addProperty("piToken", IntegrityState.token)
            resultJSON.addProperty("", IntegrityState.status)
            loadJavascript("javascript:" + integrityCallbackFn + "(" + gson.toJson(resultJSON) + ")")
        }
    }

    override fun showProgress(show: Boolean) {
        if (show) {
            showLoader()
            return
        }
        hideLoader()
    }

    fun enableGps() {
        if (ActivityCompatHelper.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
            == PackageManager.PERMISSION_GRANTED
        ) {
            val source: String = bean.locationSource

            // GPS enabled fetches without the resume flag; a refusal answers the page with 204.
            val callback = object : GpsResultListener {
                override fun onGpsEnabled() {
                    fetchLocation(false)
                }

                override fun onGpsDenied() {
                    stopLocationFetch()
                }
            }
            val associatedValues = mapOf("source" to source)

            try {
                val settingsClient = LocationServices.getSettingsClient(this)
                val locationRequest = LocationRequest.create()
                // 100 is LocationRequest.PRIORITY_HIGH_ACCURACY, so the check asks for settings
                // that allow high accuracy.
                locationRequest.priority = 100
                val locationSettingsRequest = LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest)
                    .build()
                val task = settingsClient.checkLocationSettings(locationSettingsRequest)
                task.addOnSuccessListener {
                    AnalyticsTracker.logEvent("loc_fetch", "enableGps", "success", extras = associatedValues)
                    callback.onGpsEnabled()
                }.addOnFailureListener { e ->
                    AnalyticsTracker.logEvent("loc_fetch", "enableGps", "failure", e.localizedMessage, extras = associatedValues)
                    // A resolvable failure shows the system dialog; any other failure, or a
                    // failure to show it, counts as denied.
                    if (e is ResolvableApiException) {
                        try {
                            // result is delivered to onActivityResult with request code 30
                            e.startResolutionForResult(this, 30)
                        } catch (t: Throwable) {
                            callback.onGpsDenied()
                        }
                    } else {
                        callback.onGpsDenied()
                    }
                }
            } catch (e: Exception) {
                AnalyticsTracker.logEvent(
                    "loc_fetch", "enableGps", "exception", e.localizedMessage,
                    extras = associatedValues
                )
                callback.onGpsDenied()
            }
        } else {
            val source: String = bean.locationSource
            logPermissionEvent(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                null,
                true,
                mapOf("source" to source)
            )
            // Without the permission, code 10113 requests it, and a grant comes back to enableGps
            // through onRequestPermissionsResult.
            PermissionUtils.requestPermissions(arrayListOf(Manifest.permission.ACCESS_COARSE_LOCATION), 10113, this)
        }
    }

    fun fetchConfig() {
        AnalyticsTracker.logEvent("fs_fetch", "fetch_start", "", tag = "")
        // The fetch runs on the config executor, off the main thread.
        ThreadUtil.runOnExecutor(ThreadUtil.ExecutorType.CONFIG_FETCH) { RemoteConfigFetch.run() }
    }

    override fun onPageReady() {}

    @SuppressLint("MissingPermission")
    fun getAccountInfo(): AccountInfo {
        val appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(this)
        val clevertapId = if (!FeatureFlags.isCleverTapEnabled()) {
            null
        } else {
            CleverTapAPI.getDefaultInstance(this, null)?.cleverTapID
        }

        // The advertising id is "-1" when it is missing or the preferences are not loaded.
        val gaid = SessionPrefs.prefs?.getString("gaid", "-1") ?: "-1"

        val appsflyerMediaSource = SessionPrefs.getString("appsflyerMediaSource", "")
        // The install-referrer pid is used only when no AppsFlyer media source is stored; the
        // CleverTap id is null when CleverTap is disabled.
        val medium = if (appsflyerMediaSource.length == 0) {
            SessionPrefs.getString("installReferrerPid", "")
        } else {
            appsflyerMediaSource
        }

        val hDeviceId = SessionPrefs.getFirebaseAppInstanceId()

        return AccountInfo(appsFlyerId, clevertapId, gaid, medium, hDeviceId)
    }

    fun getUploadResponseMap(): LinkedHashMap<String, Any?> {
        // Each call parses a fresh map; Gson returns null for an empty string, so a blank or
        // invalid responseJson gives an empty map.
        return try {
            val responseMap: LinkedHashMap<String, Any?>? = gson.fromJson(
                bean.responseJson,
                object : TypeToken<LinkedHashMap<String, Any?>>() {}.type
            )
            responseMap!!
        } catch (t: Throwable) {
            LinkedHashMap()
        }
    }

    fun getFileChooserIntent(): Intent {
        val filesIntent = Intent(Intent.ACTION_GET_CONTENT)
        val mimeTypes = Regex("").replace(acceptedMimeTypes, "").split(",").toTypedArray()
        if (mimeTypes.size == 1) {
            filesIntent.type = acceptedMimeTypes
        } else if (mimeTypes.size > 1) {
            filesIntent.type = "*/*"
            filesIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        }
        filesIntent.addCategory(Intent.CATEGORY_OPENABLE)
        return filesIntent
    }

    fun getUid(): String {
        // Empty when no Firebase user is signed in.
        return FirebaseAuth.getInstance().uid ?: ""
    }
}
