package kyc.data

import eh.JsonField

/**
 * All parameters have defaults, so Kotlin also generates a no-argument constructor.
 */
data class AuthDetail(@JsonField("token") var token:String = "",
                 @JsonField("expiresAt") var expiresAt:Long = 0,
                 @JsonField("errMsg") private var errMsg:String = "")
