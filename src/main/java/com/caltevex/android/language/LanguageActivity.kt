/*
 * Shows the language picker: enabled locales from remote config become LanguageSelectionModel
 * items, which are sorted and shown in a one-column grid with an action button. When
 * featureset/permissions/notifications/isEnabledInLanguage is true, the screen also asks for
 * notification permission and logs an event when a result with code 10112 arrives. Performance
 * traces are chained: the init block closes the splash-to-language trace and opens the onCreate
 * trace, onCreate closes it, and onStart opens a first-frame trace.
 */
package com.caltevex.android.language

import android.os.Build
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.GridLayoutManager
import app.bitrate.PerfTracer
import app.config.AnalyticsTracker
import app.config.RemoteConfig
import app.core.BaseActivity
import app.databinding.RecyclerListBinding
import com.caltevex.android.R
import languagelist.LanguageAdapter
import languagelist.LanguageComparator
import update.ActivityClickListener
import webview.notify.NotifPermissionHelper

class LanguageActivity : BaseActivity() {
    /**
     * Nullable so onDestroy can drop the view hierarchy; it is non-null from setContentView until
     * onDestroy.
     */
    var binding: RecyclerListBinding? = null

    val languageItems: ArrayList<LanguageSelectionModel> = ArrayList()
    var selectedIndex = DEFAULT_INDEX

    public override fun onCreate(
        savedInstanceState: Bundle?,
    ) {
        super.onCreate(savedInstanceState)

        // 0. Inflate the layout binding
        binding =
            DataBindingUtil.inflate(layoutInflater, R.layout.activity_select_language, null, false)

        // 1. Render Root View
        setContentView(binding!!.root)

        try {
            // The entry transition is disabled only above API 33; any error from that call is
            // ignored.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                overridePendingTransition(0, 0)
            }
        } catch (err: Throwable) {
        }

        val rawLocales = RemoteConfig.getEnabledLocales()
        // A non-map value gives empty title, subtitle and button text; a non-string key gives a
        // null languageKey. For example, a button text of "Let-s-go" becomes "Let s go".
        val mappedLocales = rawLocales.entries.map { (key, rawValue) ->
            val map = rawValue as? Map<*, *>

            LanguageSelectionModel(
                title = map?.get("title") as? String ?: "",
                subtitle = map?.get("subtitle") as? String ?: "",
                continueButtonTitle = (map?.get("continueButtonTitle") as? String ?: "").replace("-", " "),
                languageKey = key as? String,
            )
        }
        languageItems.addAll(mappedLocales)
        languageItems.sortWith(LanguageComparator())

        // 3. Setup Adapter
        val adapter = LanguageAdapter(this@LanguageActivity, languageItems.toTypedArray())

        // Walk featureset/permissions/notifications and read its isEnabledInLanguage flag
        var featureConfig: Any? = AnalyticsTracker.getConfigMap("featureset")
        // The walk descends only while the current value is a map. A missing level leaves null,
        // and a non-map level stops the walk; in both cases the cast below yields an empty map and
        // the flag reads false.
        for (segment in "permissions/notifications".split('/')) {
            if (featureConfig is Map<*, *>) {
                featureConfig = featureConfig[segment]
            }
        }
        val notificationConfig = featureConfig as? Map<*, *> ?: emptyMap<Any?, Any?>()
        // A missing or non-Boolean flag counts as disabled.
        val isEnabledForFlow = notificationConfig["isEnabledInLanguage"] as? Boolean ?: false

        // 4. Setup list, action button and notification permission prompt
        binding?.apply {
            recyclerView.adapter = adapter
            recyclerView.layoutManager = GridLayoutManager(this@LanguageActivity, 1)
            actionButton.setOnClickListener(ActivityClickListener(this@LanguageActivity, 3))
            if (isEnabledForFlow) {
                NotifPermissionHelper.requestPermissionFromWeb(
                    this@LanguageActivity,
                    "language",
                    "",
                    "",
                )
            }
        }

        PerfTracer.stopTrace("language_on_create")
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    // ---------------------------------------------------------------------------
    // Required abstract method implementations (unused in this Activity)
    // ---------------------------------------------------------------------------

    override fun onPermissionsReady() {
        // Not used in LanguageActivity
    }

    override fun onConnectionStateChanged(isConnected: Boolean) {
        // Not used in LanguageActivity
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The event is logged whether or not the permission was granted; grantResults is not read.
        if (requestCode == 10112) {
            NotifPermissionHelper.logPermissionEvent(this, "permission_clicked")
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Runs at construction, before onCreate, so the onCreate trace also covers the time spent in
     * super.onCreate.
     */
    init {
        PerfTracer.stopTrace("splash_to_language")
        PerfTracer.startTrace("language_on_create")
    }

    /**
     * Started on every onStart, including when the activity returns from the background.
     */
    override fun onStart() {
        super.onStart()
        PerfTracer.startTrace("language_first_frame")
    }
}
