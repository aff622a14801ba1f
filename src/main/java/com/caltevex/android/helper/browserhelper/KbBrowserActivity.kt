package com.caltevex.android.helper.browserhelper

import app.device.loge
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.webkit.WebSettings
import android.view.InflateException
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebView
import app.background.DispatchRunnable2
import app.core.BaseActivity
import app.config.AnalyticsTracker
import app.databinding.KbBrowserBinding
import analytics.EventBuffers
import app.bitrate.SessionPrefs
import app.config.RemoteConfig
import app.reporting.ErrorReporter
import okhttp3.HttpUrl.Companion.toHttpUrl
import webclient.BrowserChromeClient
import webclient.BrowserWebViewClient
import webclient.FileChooserDelegate
import webclient.ScrollScriptCallback
import webclient.UrlScriptCallback
import webclient.ViewVisibilityTouchListener
import webclient.WebViewBridge
import app.device.WebViewRetryManager
import app.device.FileValidator

class KbBrowserActivity : BaseActivity() {

    lateinit var loadingUrl: String
    var binding: KbBrowserBinding? = null
    var webChromeClient: BrowserChromeClient?= null
    var filePathCallback: ValueCallback<Array<Uri?>?>? = null
    // --- State ---
    var exitPending = false
    var isExternalUrl = false
    var closeOnError = false
    var autoFillEnabled = true
    var postParams = ""
    var loadType = ""
    var extraData = ""

    override fun onPermissionsReady() {
    }

    override fun onConnectionStateChanged(isConnected: Boolean) {
        if (isConnected) {
            binding?.webView?.reload()
        }
    }

    fun resetFileChooserWithMessage(message: String) {
        showToast(message); if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        filePathCallback?.onReceiveValue(arrayOf())
        filePathCallback = null
    }
    }

    fun showErrorAndFinish(e: Exception) {
        val errorMessage = getLocalizedString("error_occured")
        ErrorReporter.getInstance().recordException(e)
        showToast(errorMessage)
        finish()
    }

fun hideProgress() = binding?.progressBar?.let { if (it.visibility != View.GONE) it.visibility = View.GONE }
    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    fun setupWebView() {
        binding?.let { kbBrowserBinding ->
            if (!autoFillEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                kbBrowserBinding.webView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
            }

            showProgress()

            val webView = kbBrowserBinding.webView

            val webSettings = webView.settings

            // Configure WebSettings
            webView.settings.also { settings ->
                settings.useWideViewPort = true
                settings.loadWithOverviewMode = true
                settings.javaScriptEnabled = true
                settings.javaScriptCanOpenWindowsAutomatically = true
                settings.loadsImagesAutomatically = true
                settings.builtInZoomControls = false
                settings.domStorageEnabled = true
                settings.allowFileAccess = true
                settings.setSupportMultipleWindows(true)
                settings.mediaPlaybackRequiresUserGesture = false
                settings.textZoom = 100

            }

            // Set touch listeners
            webView.setOnTouchListener(ViewVisibilityTouchListener(kbBrowserBinding))

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }

            // Cookie management
            CookieManager.getInstance().apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    setAcceptThirdPartyCookies(webView, true)
                } else {
                    setAcceptCookie(true)
                }
            }

            // Clear history and form data
            webView.apply {
                clearHistory()
                clearFormData()
            }

            // Add JavaScript interface
            webView.addJavascriptInterface(WebViewBridge(this), "Android")

            // Set WebViewClient
            binding?.webView?.webViewClient = BrowserWebViewClient(this)


            binding?.let {kbBrowserBinding ->
                webChromeClient = BrowserChromeClient(this, FileChooserDelegate(this))
               val view = kbBrowserBinding.webView
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        view.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

                        val isLayerTypeHardwareEnabled = configSection("auxWebViewConfig")["isLayerTypeHardwareEnabled"] as? Boolean ?: false
                        var useHardwareLayer = false
                        if(isLayerTypeHardwareEnabled){
                            // A cached value takes precedence over the stored preference
                            val primaryLayerTypeSoftware = SessionPrefs.primaryLayerTypeSoftware
                            useHardwareLayer = if (primaryLayerTypeSoftware != null) !primaryLayerTypeSoftware else !SessionPrefs.getBooleanPref("isPrimaryLayerTypeSoftware")
                        }
                        view.setLayerType(if (useHardwareLayer) View.LAYER_TYPE_HARDWARE else View.LAYER_TYPE_SOFTWARE, null)


                    } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                    }

                    view.setWebChromeClient(webChromeClient)
                }
        }
    }

    fun loadContent() {


        binding?.let { kbBrowserBinding ->
            val webView = kbBrowserBinding.webView
            if (isExternalUrl) {
                when (loadType) {
                    "html" -> webView.loadData(loadingUrl, "text/html; charset=utf-8", "UTF-8")
                    "post" -> webView.postUrl(loadingUrl, postParams.toByteArray())
                    "url" -> webView.loadUrl(loadingUrl)
                }
            } else {
                webView.loadUrl(loadingUrl)
            }
        }
    }

    fun showProgress() = binding?.progressBar?.let { if (it.visibility != View.VISIBLE) it.visibility = View.VISIBLE }

    companion object {

        // Follows the path through the "configs" tree and returns the map found there, or the default map
        private fun configSection(path: String): Map<*, *> {
            var node: Any? = AnalyticsTracker.getConfigMap("configs")
            for (key in path.split('/')) {
                if (node is Map<*, *>) {
                    node = node[key]
                }
            }
            return node as? Map<*, *> ?: emptyMap<Any?, Any?>()
        }

        @JvmStatic
        fun injectPageScripts(activity: KbBrowserActivity, url: String, view: WebView?) {

            // Injects page scripts for hosts listed in config
                val injectEnabled = (configSection("auxWebViewConfig/softInputModeConfig")["injectEnabled"] as? Number ?: 0).toInt()
                if (SessionPrefs.isEnabledForMode(injectEnabled)) {
                    val urlHost: String = try {
                        url.toHttpUrl().host
                    } catch (handledException: Throwable) {

                        loge(handledException)
                        url
                    }

                    val injectUrlsToApply = configSection("auxWebViewConfig/softInputModeConfig")["injectUrls"] as? List<*>
                        ?: EventBuffers.failedEvents

                    if (injectUrlsToApply.contains(urlHost)) {
                        try {
                            view?.evaluateJavascript(RemoteConfig.getSoftInputScrollScript(), ScrollScriptCallback(url))
                            if (url.contains("onemoney") && view != null) {
                                view.evaluateJavascript(RemoteConfig.getSoftInputUrlScript(),
                                    UrlScriptCallback(url)

                                )
                            }
                        } catch (injectionError: Throwable) {

                            loge(injectionError)

                        }
                    }
                }
            }
        @JvmStatic
        fun applySoftInputModeForUrl(activity: KbBrowserActivity, url: String) {
                // Optionally apply SOFT_INPUT_MODE_ADJUST_RESIZE for specific hosts based on config
                val resizeEnabled = (configSection("auxWebViewConfig/softInputModeConfig")["resizeEnabled"] as? Number ?: 0).toInt()
                if (SessionPrefs.isEnabledForMode(resizeEnabled)) {
                    val urlHost: String = try {
                        url.toHttpUrl().host
                    } catch (handledException: Throwable) {
                        loge(handledException)
                        url
                    }

                    val resizeUrls = configSection("auxWebViewConfig/softInputModeConfig")["resizeUrls"] as? List<*>
                        ?: EventBuffers.pendingEvents
                    if (resizeUrls.contains(urlHost)) {
                        try {

                            activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

                        } catch (softInputModeError: Throwable) {

                            loge(softInputModeError)

                        }
                    }
                }

        }
        @JvmStatic
        fun showUploadFailed(activity: KbBrowserActivity) {
                activity.resetFileChooserWithMessage(activity.getLocalizedString("upload_failed"))
        }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
        } catch (e: Exception) {
            loge(e)
        }
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10107) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (this.filePathCallback == null) {
                            return
                        }
                        var results: Array<Uri?>? = null
                        val dataString = data?.dataString
                        if (dataString != null) {
                            if (FileValidator.isInvalidPath(dataString)) {
                                showUploadFailed(this@KbBrowserActivity)
                                return
                            }
                            results = arrayOf(Uri.parse(dataString))
                        }
                        this.filePathCallback!!.onReceiveValue(results)
                        this.filePathCallback = null
                    }
                } catch (e: SecurityException) {
                    showUploadFailed(this@KbBrowserActivity)
                } catch (e: Exception) {
                    showUploadFailed(this@KbBrowserActivity)
                } catch (e: Throwable) {
                    showUploadFailed(this@KbBrowserActivity)
                }
                return
            }
            return
        } else if (requestCode == 10107) {
            resetFileChooserWithMessage(getLocalizedString("upload_cancelled"))
        }
    }

    override fun onBackPressed() {
        if (isExternalUrl) {
            if (exitPending) {
                setResult(RESULT_CANCELED)
                finish()
            }
            exitPending = true
            showToast(getLocalizedString("exit_message"))
            Handler().postDelayed(DispatchRunnable2(this, 9), 2000L)
        } else {
            if (binding?.webView != null && binding?.webView?.canGoBack() == true) {
                binding?.webView?.goBack()
                return
            }
            finish()
        }
    }

    // --- Lifecycle ---
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            binding = KbBrowserBinding.inflate(layoutInflater)
            setContentView(binding!!.root)
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                show()
            }
            autoFillEnabled = intent?.extras?.getBoolean("autoFillEnable", true) ?: true
            loadType = intent?.extras?.getString("type", "") ?: ""
            loadingUrl = intent?.extras?.getString("url", "") ?: ""
            postParams = intent?.extras?.getString("params", "") ?: ""
            isExternalUrl = !loadingUrl.startsWith(RemoteConfig.getBaseUrl())
            intent?.extras?.let {
                closeOnError = it.getBoolean("closeOnError", false)
            }
            if (loadingUrl.isBlank()) {
                finish()
                return
            }

            SessionPrefs.getUserId()

            setupWebView()
            loadContent()
        } catch (e: PackageManager.NameNotFoundException) {
            showErrorAndFinish(e)
        } catch (e: InflateException) {
            showErrorAndFinish(e)
        } catch (e: Exception) {
            showErrorAndFinish(e)
        }
    }

    override fun onDestroy() {
        webChromeClient?.apply {
            activity = null
            fileCallback = null
        }
        binding?.webView?.removeJavascriptInterface("Android")
        binding?.webView?.destroy()
        super.onDestroy()
        binding = null
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        loadType = intent.extras?.getString("type", "") ?: ""
        loadingUrl = intent.extras?.getString("url", "") ?: ""
        postParams = intent.extras?.getString("params", "") ?: ""
        isExternalUrl = !loadingUrl.startsWith(RemoteConfig.getBaseUrl())
        closeOnError = intent.getBooleanExtra("closeOnError", false)
        loadContent()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    object Launcher {
        @JvmStatic
        fun open(context: Context?, url: String) {
            WebViewRetryManager.reset(false)

            context?.apply {
                startActivity(Intent(context, KbBrowserActivity::class.java).apply {
                    putExtra("type", "url")
                    putExtra("url", url)
                })
            }
        }
    }

}
