/*
 * Shows a bottom sheet that cannot be cancelled and explains how to grant the location or
 * notification permission. Its icons and texts are filled from the permissionType given to the
 * two-argument constructor. Views are inflated in onCreateView and released in onDestroyView.
 * Between those, onViewCreated fills them through updatePermissionContent and wires the button and
 * close icon. Drawables and strings follow the app's language code, with a separate set for "hi".
 * For location they also follow the API level compared with Q (29).
 */
package app.permission

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.PermissionPromptBinding
import co.belrabex.hypersnapsdk.liveness.ui.texturetracker.TextureActionClickListener
import co.belrabex.hypersnapsdk.liveness.ui.texturetracker.TextureViewClickListener
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.caltevex.android.R
import localization.LocalizedStrings
import permissions.ConfirmationListener

class PermissionPromptSheet() : BottomSheetDialogFragment() {
    /**
     * Any other value, including this empty default, leaves the layout's own icons and texts in
     * place.
     */
    var permissionType: String = ""
    var promptInterface: ConfirmationListener? = null
    /**
     * Non-null only between onCreateView and onDestroyView. Code outside onCreateView reaches it
     * through safe calls.
     */
    var binding: PermissionPromptBinding? = null
    companion object {
        const val NO_VALUE = 0
    }
    constructor(
        permission: String,
        permissionPromptInterface: ConfirmationListener
    ) : this() {
        this.permissionType = permission
        this.promptInterface = permissionPromptInterface
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = PermissionPromptBinding.inflate(inflater, container, false)
        return binding!!.root
    }
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
    fun dismissSheet() = dismiss()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any exception thrown during setup is caught and discarded, so a failure leaves the sheet
        // partly filled instead of crashing.
        runCatching {
            // Neither permissionType nor promptInterface is written to the bundle. A sheet
            // recreated through the no-argument constructor would therefore have an empty type and
            // no listener, so it is dismissed instead. Because runCatching is inline, this return
            // leaves onViewCreated.
            if (savedInstanceState != null) {
                this@PermissionPromptSheet.dismiss()
                return
            }
            (view.parent as? View)?.setBackgroundColor(Color.TRANSPARENT)
            // The parent's background has just been made fully transparent. Back
            // presses and outside touches do not dismiss the sheet.
            isCancelable = false
            updatePermissionContent()
            // Both listeners receive this sheet and the number 2. What a click does is decided
            // inside those listener classes.
            binding?.permissionButton?.setOnClickListener(
                TextureViewClickListener(
                    this@PermissionPromptSheet, 2
                )
            )
            binding?.closePromptIcon?.setOnClickListener(
                TextureActionClickListener(
                    this@PermissionPromptSheet, 2
                )
            )
        }
    }
    fun updatePermissionContent() {
        val languageManager = LocalizedStrings
        when (permissionType) {
            "location" -> {
                binding?.apply {
                    permissionIcon.setImageResource(R.drawable.ic_loc)
                    // For example, language "hi" on API 29 picks ic_hi_loc_explainer_29, while any
                    // other language on API 28 picks ic_loc_explainer_pre_29.
                    val explainerDrawable = if (
                        languageManager.languageManager().languageCode() == "hi"
                    ) {
                        when {
                            Build.VERSION.SDK_INT < Build.VERSION_CODES.Q -> R.drawable.ic_hi_loc_explainer_pre_29
                            Build.VERSION.SDK_INT == Build.VERSION_CODES.Q -> R.drawable.ic_hi_loc_explainer_29
                            else -> R.drawable.ic_hi_loc_explainer
                        }
                    } else {
                        when {
                            Build.VERSION.SDK_INT < Build.VERSION_CODES.Q -> R.drawable.ic_loc_explainer_pre_29
                            Build.VERSION.SDK_INT == Build.VERSION_CODES.Q -> R.drawable.ic_loc_explainer_29
                            else -> R.drawable.ic_loc_explainer
                        }
                    }
                    settingsIcon.setImageResource(explainerDrawable)
                }
                binding?.apply {
                    // If no context is attached, the icons are still set but the texts keep their
                    // layout values.
                    context?.let { ctx ->
                        val redirectionKey = when {
                            Build.VERSION.SDK_INT < Build.VERSION_CODES.Q -> "location_settings_redirection_pre_29"
                            Build.VERSION.SDK_INT == Build.VERSION_CODES.Q -> "location_settings_redirection_29"
                            else -> "location_settings_redirection"
                        }
                        val headerText = languageManager.languageManager().getString(ctx.applicationContext, "permission_required")
                        promptHeader.text = headerText
                        description.text = languageManager.languageManager().getString(ctx, redirectionKey)
                        val titleText = languageManager.languageManager().getString(ctx.applicationContext, "location_settings")
                        permissionTitle.text = titleText
                    }
                }
            }
            "notification" -> {
                binding?.apply {
                    permissionIcon.setImageResource(R.drawable.ic_notif_bell)
                    // The notification explainer depends only on the language, not on the API
                    // level.
                    val explainerDrawable = if (
                        languageManager.languageManager().languageCode() == "hi"
                    ) {
                        R.drawable.ic_hi_notif_explainer
                    } else {
                        R.drawable.ic_notif_explainer
                    }
                    settingsIcon.setImageResource(explainerDrawable)
                }
                binding?.apply {
                    context?.let { ctx ->
                        val headerText = languageManager.languageManager().getString(ctx.applicationContext, "notif_permission_required")
                        promptHeader.text = headerText
                        description.text = languageManager.languageManager().getString(ctx, "notif_settings_redirection")
                        val titleText = languageManager.languageManager().getString(ctx.applicationContext, "notif_settings")
                        permissionTitle.text = titleText
                    }
                }
            }
        }
    }
}
