package app.core

/** A screen that a presenter of type T reports to; it shows progress while the presenter works. */
interface ProgressView<T : BaseView> {
    fun showProgress(show: Boolean)
}
