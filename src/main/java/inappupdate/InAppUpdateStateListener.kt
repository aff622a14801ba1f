package inappupdate

class InAppUpdateStateListener(val manager: InAppUpdateManager) : ke.a_2 {
    override fun a(state: ie.a_2) {
        // Only the value 11 from state.c() is forwarded; every other value is ignored.
        if (state.c() == 11) {
            manager.callback?.onUpdateDownloaded()
        }
    }
}
