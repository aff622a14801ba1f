package app.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import app.databinding.MaintenanceBinding
import com.caltevex.android.R

/**
 * Full-screen maintenance screen shown while the config's maintenanceMode is on. Its refresh
 * button asks the listener to check maintenanceMode again; a screen that can't be built counts
 * as a failed check.
 */
class PromptDialog(activity: Activity, val listener: Listener) : Dialog(activity, R.style.ThemeDialogFullScreen) {

    interface Listener {
        fun onMaintenanceChecked()

        fun onMaintenanceCheckFailed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            val binding: MaintenanceBinding =
                DataBindingUtil.inflate(layoutInflater, R.layout.maintenance, null, false)
            setContentView(binding.root)
            binding.refreshButton.setOnClickListener { listener.onMaintenanceChecked() }
        } catch (e: Throwable) {
            listener.onMaintenanceCheckFailed()
        }
    }
}
