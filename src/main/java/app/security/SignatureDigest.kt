package app.security

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Returns the colon-separated Base64 SHA1 digests of every signing certificate
 * of the app, or an empty string if they cannot be read.
 */
fun getSignatureDigest(ctx: Context): String {
    return try {
        val packageInfo = ctx.packageManager.getPackageInfo(
            ctx.packageName, PackageManager.GET_SIGNATURES
        )
        val signatures = packageInfo.signatures
        val sb = StringBuilder()
        val md = MessageDigest.getInstance("SHA1")
        for (sig in signatures) {
            md.update(sig.toByteArray())
            sb.append(Base64.encodeToString(md.digest(), Base64.DEFAULT))
            sb.append(":")
        }
        if (sb.isNotEmpty()) sb.setLength(sb.length - 1)
        sb.toString()
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    } catch (e: NoSuchAlgorithmException) {
        ""
    }
}
