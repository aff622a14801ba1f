package app.nortarel

import android.view.View
import app.databinding.PaperlessBaseBinding
import com.caltevex.android.nortarel.NortarelActivity

class RetryDownloadClickListener(
    val viewBinder: PaperlessBaseBinding,
    val presenter: AadhaarWebViewFragment
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Does nothing once the activity is gone. Otherwise it must be an NortarelActivity, or the
        // cast throws.
        val activity = presenter.activityRef.get()
        if (activity != null) {
            (activity as NortarelActivity).clearUploadDetails()
            presenter.sendEvent("invalid_file_retry_download", null)
            presenter.startAadhaarFlow(true)
            viewBinder.group.visibility = View.GONE
        }
    }
}
