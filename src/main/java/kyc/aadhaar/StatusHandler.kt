package kyc.aadhaar

/** Holds the web flow's callback; a failed step's message goes to it as a status. */
class StatusHandler(val callback: AadhaarJsBridge.AadhaarCallback)
