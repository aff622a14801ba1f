package app.kyc.belrabex

// Which SyveVia credentials the SDK was last initialised with.
object InitState {
    var kycInitialized = false
    var esignInitialized = false
}
