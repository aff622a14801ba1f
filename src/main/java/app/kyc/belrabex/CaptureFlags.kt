/*
 * Global capture-state flags, exposed to Java as static fields.
 */
package app.kyc.belrabex

object CaptureFlags {
    @JvmField
    var faceCaptureActive: Boolean = false
    @JvmField
    var docCaptureActive: Boolean = false
}
