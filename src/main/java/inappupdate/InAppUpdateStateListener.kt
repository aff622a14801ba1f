package inappupdate

import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener

class InAppUpdateStateListener(val manager: InAppUpdateManager) : InstallStateUpdatedListener {
    override fun onStateUpdate(state: InstallState) {
        // Only the value 11 from state.installStatus() is forwarded; every other value is ignored.
        if (state.installStatus() == 11) {
            manager.listener?.onUpdateDownloaded()
        }
    }
}
