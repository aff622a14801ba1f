/*
 * Shows a bottom sheet that cannot be cancelled, with an image picked by the current language and
 * a continue button handed to ClickHandler. The binding exists only between onCreateView and
 * onDestroyView, and setup errors in onViewCreated are swallowed.
 */
package devoptions

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.bridge.DeveloperOptionsSettingsHandler
import app.databinding.StepBaseBinding
import localization.LocalizedStrings
import app.listeners.SettingsActionListener
import listeners.ClickHandler
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.caltevex.android.R

class DisableDevOptionsDialog() : BottomSheetDialogFragment() {
    var binding: StepBaseBinding? = null
    var listener: SettingsActionListener? = null

    companion object {
        const val INITIAL_INDEX = 0
    }

    /**
     * This is the only place listener is set. Android recreates fragments through the no-arg
     * constructor, so a restored dialog has no listener.
     */
    constructor(disableDevOptionsInterface: DeveloperOptionsSettingsHandler) : this() {
        listener = disableDevOptionsInterface
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return StepBaseBinding.inflate(
            inflater,
            container,
            false
        ).apply {
            binding = this
        }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference so the fragment holds no views after its view is destroyed.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // A restored instance is closed right away
            if (savedInstanceState != null) {
                dismiss()
                return
            }
            (view.parent as? View)?.setBackgroundColor(Color.TRANSPARENT)
            // Back presses and outside taps no longer close the sheet.
            isCancelable = false
            binding?.let {
                it.statusIcon.setImageResource(
                    if (LocalizedStrings.getInstance().language == "hi")
                        R.drawable.ic_hi_dev_explainer else
                        R.drawable.ic_dev_explainer
                )
            }
            binding?.continueButton?.setOnClickListener(ClickHandler(this, 2))
        } catch (e: Throwable) {
        }
    }
}
