/*
 * Shows a bottom sheet with one to three requested permissions, each row holding an icon, a title
 * and a subtitle, under a combined heading. The four-argument constructor supplies the permission
 * keys, the context for localized strings and the deny callback. onCreateView inflates the
 * binding, onActivityCreated fills rows by list size through getPermissionTexts, and onDestroyView
 * drops the binding. The close icon reports a denial and dismisses the sheet through
 * ActionClickListener, and the permission button is handed to ClickHandler with action 3.
 */
package app.permission

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.databinding.PermissionDialogBinding
import listeners.ClickHandler
import localization.LocalizedStrings
import permissions.PermissionsCallback

/**
 * Lint flags fragments with non-default constructors, which the four-argument constructor is.
 */
@SuppressLint("ValidFragment")
class PermissionBottomSheet : BottomSheetDialogFragment {
    /**
     * Non-null from onCreateView until onDestroyView; other members reach it only through safe
     * calls or an early return.
     */
    var binding: PermissionDialogBinding? = null
    /**
     * Keys "Camera", "Microphone" or "service_sms". Only sizes 1, 2 and 3 fill any rows, and any
     * other size leaves the layout's own text.
     */
    var permissionsList = ArrayList<String>()
    /**
     * Only the four-argument constructor sets this. Reading it after the no-argument constructor
     * alone throws UninitializedPropertyAccessException.
     */
    lateinit var mcontext: Context
    var sheetType = 0
    /**
     * ActionClickListener calls finishWithResult on this before dismissing when the close icon is
     * tapped.
     */
    var denyListener: PermissionsCallback? = null

    constructor() : super()
    constructor(
        ctx: Context, permissionsDialogArray: ArrayList<String>, sheetType: Int,
        permissionDenyInterface: PermissionsCallback
    ) : this() {
        this.permissionsList = permissionsDialogArray
        this.mcontext = ctx
        this.sheetType = sheetType
        this.denyListener = permissionDenyInterface
    }

    /**
     * Runs after onCreateView, so the binding is normally present while the rows are filled.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val permissionsCount = permissionsList.size
        when (permissionsCount) {
            // Example: ["Camera", "Microphone", "service_sms"] shows all three rows and the
            // heading "<camera>, <microphone> <and> <service_sms> <permission_title>", each part
            // being a localized string.
            3 -> {
                val firstPermission = permissionsList[0]
                val secondPermission = permissionsList[1]
                val thirdPermission = permissionsList[2]
                binding?.secondPermissionLayout?.visibility = View.VISIBLE
                binding?.thirdPermissionLayout?.visibility = View.VISIBLE
                val firstPermissionTexts = getPermissionTexts(firstPermission)
                // An empty list means an unknown key or no binding, and the row keeps its layout
                // text. Otherwise index 1 exists, because each known key adds exactly two strings.
                if (firstPermissionTexts.isNotEmpty()) {
                    binding?.firstTitle?.text = firstPermissionTexts[0]
                    binding?.firstSubtitle?.text = firstPermissionTexts[1]
                }

                val secondPermissionTexts = getPermissionTexts(secondPermission)
                if (secondPermissionTexts.isNotEmpty()) {
                    binding?.secondTitle?.text = secondPermissionTexts[0]
                    binding?.secondSubtitle?.text = secondPermissionTexts[1]
                }
                val thirdPermissionTexts = getPermissionTexts(thirdPermission)
                if (thirdPermissionTexts.isNotEmpty()) {
                    binding?.thirdTitle?.text = thirdPermissionTexts[0]
                    binding?.thirdSubtitle?.text = thirdPermissionTexts[1]
                }
                // The heading is set only if all three lookups returned texts and every title is
                // non-empty. Otherwise the heading keeps whatever the layout holds.
                if (thirdPermissionTexts.isNotEmpty() && secondPermissionTexts.isNotEmpty() && firstPermissionTexts
                        .isNotEmpty()
                ) if (!firstPermissionTexts[0].isNullOrEmpty() && !secondPermissionTexts[0].isNullOrEmpty() && !thirdPermissionTexts[0]
                        .isNullOrEmpty()
                ) {
                    val permissionTitle = binding?.permissionTitle

                    permissionTitle?.text =
                        firstPermissionTexts[0] + ", " + secondPermissionTexts[0] + " " + LocalizedStrings.getInstance()
                            .getString(mcontext.applicationContext, "and") + " " + thirdPermissionTexts[0] + " " + LocalizedStrings.getInstance()
                            .getString(mcontext.applicationContext, "permission_title")
                }
            }
            // Two permissions join as "<first> <and> <second> <permission_title>", with no comma.
            2 -> {
                val firstPermission = permissionsList[0]
                val secondPermission = permissionsList[1]
                val firstPermissionTexts = getPermissionTexts(firstPermission)
                if (firstPermissionTexts.isNotEmpty()) {
                    binding?.firstTitle?.text = firstPermissionTexts[0]
                    binding?.firstSubtitle?.text = firstPermissionTexts[1]
                }
                binding?.secondPermissionLayout?.visibility = View.VISIBLE
                val secondPermissionTexts = getPermissionTexts(secondPermission)
                if (secondPermissionTexts.isNotEmpty()) {
                    binding?.secondTitle?.text = secondPermissionTexts[0]
                    binding?.secondSubtitle?.text = secondPermissionTexts[1]
                }
                if (firstPermissionTexts.isNotEmpty() && secondPermissionTexts.isNotEmpty()) if (!firstPermissionTexts[0].isNullOrEmpty() && !secondPermissionTexts[0]
                        .isNullOrEmpty()
                ) {
                    val permissionTitle = binding?.permissionTitle

                    permissionTitle?.text =
                        firstPermissionTexts[0] + " " + LocalizedStrings.getInstance()
                            .getString(mcontext.applicationContext, "and") + " " + secondPermissionTexts[0] + " " + LocalizedStrings.getInstance()
                            .getString(mcontext.applicationContext, "permission_title")
                }
            }
            // A lone service_sms uses its own heading key. Any other known key gets "<title>
            // <permission_title>", and an unknown key leaves both heading and row untouched.
            1 -> {
                val firstPermission = permissionsList[0]
                val firstPermissionTexts = getPermissionTexts(firstPermission)
                if (firstPermissionTexts.isNotEmpty()) {
                    if (firstPermission == "service_sms") {
                        val permissionTitle = binding?.permissionTitle
                        permissionTitle?.text = LocalizedStrings.getInstance()
                            .getString(mcontext.applicationContext, "service_sms_title")
                    } else {
                        val permissionTitle = binding?.permissionTitle
                        permissionTitle?.text =
                            firstPermissionTexts[0] + " " + LocalizedStrings.getInstance()
                                .getString(mcontext.applicationContext, "permission_title")
                    }
                    binding?.firstTitle?.text = firstPermissionTexts[0]
                    binding?.firstSubtitle?.text = firstPermissionTexts[1]
                }
            }
        }
        // Listeners are attached whatever the list size. Without a binding both are skipped.
        val closeSignage = binding?.closeIcon
        closeSignage?.setOnClickListener(ActionClickListener(this, 0))
        val permissionButton = binding?.permissionButton
        permissionButton?.setOnClickListener(ClickHandler(this, 3))
    }

    // Shows the permission's icon and returns its title and subtitle, or an empty list
    // when the view is gone or the permission is not known.
    fun getPermissionTexts(permission: String): ArrayList<String> {
        val currentBinding = binding ?: return ArrayList()
        val permissionTexts = ArrayList<String>()
        // Matching is exact and case-sensitive, so "camera" falls through, shows no icon and
        // returns an empty list. Each match adds the title first, then the subtitle, which callers
        // read at index 0 and 1.
        when (permission) {
            "service_sms" -> {
                // Showing the icon is a side effect of the lookup, so every key passed in gets its
                // icon shown.
                currentBinding.serviceSmsIcon.visibility = View.VISIBLE
                permissionTexts.add(LocalizedStrings.getInstance().getString(mcontext.applicationContext, "service_sms"))
                permissionTexts.add(LocalizedStrings.getInstance().getString(mcontext.applicationContext, "sms_subtitle"))
            }
            "Camera" -> {
                currentBinding.cameraIcon.visibility = View.VISIBLE
                permissionTexts.add(LocalizedStrings.getInstance().getString(mcontext.applicationContext, "camera"))
                permissionTexts.add(LocalizedStrings.getInstance().getString(mcontext.applicationContext, "camera_sub_title"))
            }

            "Microphone" -> {
                currentBinding.micIcon.visibility = View.VISIBLE
                permissionTexts.add(LocalizedStrings.getInstance().getString(mcontext.applicationContext, "microphone"))
                permissionTexts.add(LocalizedStrings.getInstance().getString(mcontext.applicationContext, "microphone_sub_title"))
            }
        }

        return permissionTexts
    }


    /**
     * The fragment's dialog already exists by onCreateView, so it can be cast to
     * BottomSheetDialog. STATE_EXPANDED opens the sheet at full height instead of its peek height.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PermissionDialogBinding.inflate(inflater, container, false)
        val dialog = dialog as BottomSheetDialog
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding keeps no references to destroyed views. Later lookups then return
        // empty lists.
        binding = null
    }
}
