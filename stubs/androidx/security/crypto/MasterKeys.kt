// Stand-in for androidx.security:security-crypto's MasterKeys (not served by Maven here): gives the
// library's default key alias; no key is created.
package androidx.security.crypto

object MasterKeys {
    @JvmField
    val AES256_GCM_SPEC: String = "AES256_GCM"

    @JvmStatic
    fun getOrCreate(keyGenParameterSpec: String): String = "_androidx_security_master_key_"
}
