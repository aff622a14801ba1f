// Stand-in for androidx.security:security-crypto's EncryptedSharedPreferences, which Maven does not
// serve here. Only the members the app calls. It keeps the values in a plain private prefs file of
// the given name: nothing is encrypted.
package androidx.security.crypto

import android.content.Context
import android.content.SharedPreferences

class EncryptedSharedPreferences private constructor(prefs: SharedPreferences) : SharedPreferences by prefs {

    enum class PrefKeyEncryptionScheme { AES256_SIV }

    enum class PrefValueEncryptionScheme { AES256_GCM }

    companion object {
        @JvmStatic
        fun create(
            fileName: String,
            masterKeyAlias: String,
            context: Context,
            prefKeyEncryptionScheme: PrefKeyEncryptionScheme,
            prefValueEncryptionScheme: PrefValueEncryptionScheme
        ): SharedPreferences =
            EncryptedSharedPreferences(context.getSharedPreferences(fileName, Context.MODE_PRIVATE))
    }
}
