package app.core

/** A presenter held by a screen: the screen detaches it when it goes away, and it stops reporting. */
interface BaseView {
    fun detach()
}
