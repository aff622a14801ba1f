package app.bitrate

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

object EncryptedPrefs {
    // The file name is not in the code that came; the three creators share this one.
    const val FILE_NAME = "encrypted_prefs"

    @JvmField
    var encryptedPrefs: SharedPreferences? = null

    @JvmStatic
    fun getEncryptedPrefs(context: Context?): SharedPreferences? {
        try {
            // Built once and reused; after a failure encryptedPrefs stays null, so the next call
            // tries again.
            if (encryptedPrefs == null) {
                val masterKeyAlias: String = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
                encryptedPrefs = EncryptedSharedPreferences.create(
                    FILE_NAME,
                    masterKeyAlias,
                    context!!,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )
            }
        } catch (th: Throwable) {
            // Encrypted storage could not be created; the cached value (possibly null) is returned.
        }
        return encryptedPrefs
    }
}
