package app.bitrate

import android.content.Context
import android.content.SharedPreferences
import v2.a_2
import v2.b_2

object EncryptedPrefs {
    @JvmField
    var encryptedPrefs: a_2? = null

    @JvmStatic
    fun getEncryptedPrefs(context: Context?): SharedPreferences? {
        try {
            // Built once and reused; after a failure encryptedPrefs stays null, so the next call
            // tries again.
            if (encryptedPrefs == null) {
                val masterKeyAlias: String = b_2.a(b_2.a)
                encryptedPrefs = a_2.a(
                    masterKeyAlias,
                    context,
                    a_2.d_2.AES256_SIV,
                    a_2.e_2.AES256_GCM
                )
            }
        } catch (th: Throwable) {
            // Encrypted storage could not be created; the cached value (possibly null) is returned.
        }
        return encryptedPrefs
    }
}
