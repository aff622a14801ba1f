/*
 * A bottom sheet with one retry button. The binding is inflated in onCreateView, configured in
 * onViewCreated and dropped in onDestroyView. The user can't dismiss the sheet. The button's
 * clicks go to a DelegatingClickListener built with this fragment and the value 2, and closeDialog
 * dismisses the sheet from code.
 */
package app.bridge

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.databinding.RetryBinding
import app.device.SettingsActionListener
import com.caltevex.android.R
import aadhaar.webview.DelegatingClickListener

class ManualRetryDialogFragment : BottomSheetDialogFragment() {
    var binding: RetryBinding? = null
    /**
     * Set by whoever shows the sheet; this class only stores it.
     */
    var interactionHandler: SettingsActionListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_manual_retry, container, false)
        // binding is non-null only between onCreateView and onDestroyView; the !! fails if it is
        // read outside that window.
        return binding!!.root
    }

    fun closeDialog() = dismiss()

    override fun onDestroyView() {
        super.onDestroyView()
        // Released so the fragment doesn't keep the destroyed view hierarchy alive while it sits
        // on the back stack.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            (view.parent as? View)?.setBackgroundColor(Color.TRANSPARENT)
            // With isCancelable false, neither back nor an outside tap closes the sheet; only
            // closeDialog or the button's listener can.
            isCancelable = false
            binding?.retryButton?.setOnClickListener(DelegatingClickListener(this, 2))
        } catch (e: Throwable) {
        }
    }
}
