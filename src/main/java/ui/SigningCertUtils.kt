/*
 * Reads the app's own signing certificates from the package manager and turns each one into a
 * colon-separated SHA-1 fingerprint string.
 */
package ui

import android.content.Context
import android.os.Build
import app.device.loge
import java.security.MessageDigest

internal object SigningCertUtils {
    // Formats the digest as colon-separated two-digit hex bytes
    fun toColonHex(digest: MessageDigest): String {
        val hash = digest.digest()
        val sb = StringBuilder()
        for (i in hash.indices) {
            if (i != 0) sb.append(":")
            // Masking with 0xFF maps negative bytes to 0..255, and the zero pad keeps two digits,
            // e.g. byte -1 gives ff and byte 10 gives 0a.
            val hex = Integer.toHexString(hash[i].toInt() and 0xFF)
            if (hex.length == 1) sb.append("0")
            sb.append(hex)
        }
        return sb.toString()
    }

    fun getSigningCertHashes(context: Context): List<String> {
        val packageName = context.packageName
        val result = ArrayList<String>()
        try {
            // From API 28, an APK with several signers reports its current signers. Otherwise the
            // signing certificate history is used, which can hold more than one entry.
            val sigs = if (Build.VERSION.SDK_INT >= 28) {
                val flags = android.content.pm.PackageManager.GET_SIGNING_CERTIFICATES
                val pi = context.packageManager.getPackageInfo(packageName, flags)
                val si = pi.signingInfo
                if (si.hasMultipleSigners()) si.apkContentsSigners else si.signingCertificateHistory
            } else {
                context.packageManager.getPackageInfo(packageName, android.content.pm.PackageManager.GET_SIGNATURES).signatures
            }!!
            for (sig in sigs) {
                // A fresh digest is made per signature; "SHA" names SHA-1 in the standard Java
                // security providers.
                val md = MessageDigest.getInstance("SHA")
                md.update(sig.toByteArray())
                result.add(toColonHex(md))
            }
            return result
        } catch (e: Throwable) {
            loge(e)
            return emptyList()
        }
    }
}
