/*
 * A class implementing several interfaces, whose companion holds unrelated static helpers: string
 * interleaving, null checks, a stack-trace scan that disables matched SDK features, a MediaStore
 * URI test and an enum offset. Of the instance methods, b encodes the next part of a message held
 * in a vh.d_2 context by advancing its position f and setting its mode g. The rest return fixed
 * values or a new ArrayDeque, or delegate elsewhere.
 */
package app.media

import android.content.ContentResolver
import android.net.Uri
import android.provider.MediaStore
import aadhaar.webview.RuntimeHelper
import com.google.android.gms.internal.firebase_auth_api.w2_2
import com.google.android.gms.internal.measurement.b6_2
import com.google.android.gms.internal.measurement.sa_2
import com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar
import e9.b_2
import java.io.File
import java.util.ArrayDeque
import java.util.HashSet
import m8.c0_2
import org.json.JSONArray
import rc.j2_2

/**
 * interleaveStrings requires s1 to be the same length as s2 or one longer, and alternates
 * characters starting with s1, e.g. "ace" and "bd" give "abcde". Any other length difference
 * throws.
 */
class AppHelpers() : hf.f_2<Any>, com.google.gson.internal.ObjectConstructor<Any>, w2_2, vh.c_2, i6.a_2, j2_2 { companion object {@JvmStatic fun interleaveStrings(s1: String, s2: String): String{if(s1.length - s2.length > 1 || s1.length - s2.length < 0){throw IllegalArgumentException("Invalid input received")}else{val out: StringBuilder = StringBuilder(s1.length + s2.length)
	// The s2.length > i guard lets s1's extra last character be appended alone.
	for(i in 0..s1.length-1){out.append(s1[i]);if(s2.length > i){out.append(s2[i])}}
	return out.toString()}}
/**
 * Checks only the first n0 entries, and throws on the first null with its index in the message.
 */
@JvmStatic fun checkElementsNotNull(n0: Int, objs0: Array<Any?>){
  for(i in 0 until n0){
    if (objs0[i] == null) {
      throw NullPointerException(RuntimeHelper.buildKey(20, "at index ", i))
    }
  }
}
    @JvmField
    var debugEnabled = false

    // Disables every SDK feature whose classes appear in the stack trace and reports them.
    @JvmStatic
    fun reportFeaturesFromStack(t: Throwable?) {
        // Does nothing unless debugEnabled is set, and does nothing for a null throwable.
        if (!debugEnabled) return
        if (t == null) return

        val detected = HashSet<String>()
        val stack = t.stackTrace
        for (element in stack) {
            val clsName = element.className

            // The prefix map is filled only once, on the first call that finds it empty, while
            // holding the lock on c9.m_2.a.
            val feature = synchronized(c9.m_2.a) {
                if (c9.m_2.b.isEmpty()) {
                    c9.m_2.b[c9.m_2.b_2.AAM] = arrayOf("com.facebook.appevents.aam.")
                    c9.m_2.b[c9.m_2.b_2.CodelessEvents] = arrayOf("com.facebook.appevents.codeless.")
                    c9.m_2.b[c9.m_2.b_2.CloudBridge] = arrayOf("com.facebook.appevents.cloudbridge.")
                    c9.m_2.b[c9.m_2.b_2.ErrorReport] = arrayOf("com.facebook.internal.instrument.errorreport.")
                    c9.m_2.b[c9.m_2.b_2.AnrReport] = arrayOf("com.facebook.internal.instrument.anrreport.")
                    c9.m_2.b[c9.m_2.b_2.PrivacyProtection] = arrayOf("com.facebook.appevents.ml.")
                    c9.m_2.b[c9.m_2.b_2.SuggestedEvents] = arrayOf("com.facebook.appevents.suggestedevents.")
                    c9.m_2.b[c9.m_2.b_2.RestrictiveDataFiltering] = arrayOf("com.facebook.appevents.restrictivedatafilter.RestrictiveDataManager")
                    c9.m_2.b[c9.m_2.b_2.IntelligentIntegrity] = arrayOf("com.facebook.appevents.integrity.IntegrityManager")
                    c9.m_2.b[c9.m_2.b_2.EventDeactivation] = arrayOf("com.facebook.appevents.eventdeactivation.")
                    c9.m_2.b[c9.m_2.b_2.OnDeviceEventProcessing] = arrayOf("com.facebook.appevents.ondeviceprocessing.")
                    c9.m_2.b[c9.m_2.b_2.IapLogging] = arrayOf("com.facebook.appevents.iap.")
                    c9.m_2.b[c9.m_2.b_2.Monitoring] = arrayOf("com.facebook.internal.logging.monitor")
                }
                c9.m_2.b
            }
                .entries
                .firstOrNull { entry ->
                    entry.value.any { clsName.startsWith(it) }
                }?.key ?: c9.m_2.b_2.Unknown

            // The first feature whose prefix matches the frame's class wins, and frames that match
            // nothing are ignored. A feature seen in several frames is written once per frame but
            // appears once in the HashSet.
            if (feature != c9.m_2.b_2.Unknown) {
                val context = m8.m_2.a()
                context.getSharedPreferences("com.facebook.internal.FEATURE_MANAGER", android.content.Context.MODE_PRIVATE)
                    .edit()
                    .putString(feature.toKey(), "16.0.1")
                    .apply()
                detected.add(feature.toString())
            }
        }

        // A report is sent only when c0_2.b() is true and at least one feature matched.
        if (c0_2.b() && detected.isNotEmpty()) {
            val features = JSONArray(detected)
            b_2(features).c()
        }
    }

    @JvmField
    var cachedInstance: AppHelpers? = null

    @JvmField
    val INSTANCE: AppHelpers = AppHelpers()

    @JvmStatic
    fun isMediaStoreUri(uri: Uri?): Boolean {
        // Returns true only for content-scheme URIs whose authority equals MediaStore.AUTHORITY.
        // Null or any other scheme gives false.
        if (uri == null) return false
        if (ContentResolver.SCHEME_CONTENT != uri.scheme) return false
        return MediaStore.AUTHORITY == uri.authority
    }

    @JvmField
    val DEFAULT: AppHelpers = AppHelpers()

@JvmStatic
fun enumToNumber(intValue: Int): Int {
    // Subtracts 2, so 2 → 0 and 3 → 1, while 1 throws and 0 gives -2.
    if (intValue == 1) {
        throw IllegalArgumentException("Can't get the number of an unknown enum value.")
    }
    return intValue - 2
}
}

    /**
     * The variant argument is ignored.
     */
    constructor(variant: Int) : this()

    /**
     * Intentionally empty.
     */
    override fun a(key: e6.e_2, writer: g6.g_2) {}

    // Packs two leading digits into one codeword, otherwise switches mode or writes the current character.
    override fun b(context: vh.d_2) {
        // Counts the consecutive digits starting at f without moving f, and only whether the count
        // reaches 2 matters.
        var position = context.f
        val message = context.a
        val length = message.length
        var digitCount = 0
        if (position < length) {
            var ch = message[position]
            while (ch >= '0' && ch <= '9' && position < length) {
                digitCount++
                position++
                if (position < length) {
                    ch = message[position]
                }
            }
        }
        if (digitCount >= 2) {
            val first = message[context.f]
            val second = message[context.f + 1]
            if (!(first >= '0' && first <= '9') || !(second >= '0' && second <= '9')) {
                throw IllegalArgumentException("not digits: $first$second")
            }
            // Two digits become one char, e.g. '4','7' → 7 + 40 + 130 = 177, and f then advances
            // past both.
            context.e(((second - '0') + (first - '0') * 10 + 130).toChar())
            context.f += 2
            return
        }
        val current = context.b()
        // The mode returned by b6_2.j picks the branch. Only mode 0 consumes a character, while
        // the others emit a marker, set g and leave f unchanged.
        when (val mode = b6_2.j(message, context.f, 0)) {
            0 -> {
                if (b6_2.h(current)) {
                    context.e('\u00eb')
                    context.e(current - 128 + 1)
                } else {
                    context.e(current + 1)
                }
                context.f++
            }
            1 -> {
                context.e('\u00e6')
                context.g = 1
            }
            2 -> {
                context.e('\u00ef')
                context.g = 2
            }
            3 -> {
                context.e('\u00ee')
                context.g = 3
            }
            4 -> {
                context.e('\u00f0')
                context.g = 4
            }
            5 -> {
                context.e('\u00e7')
                context.g = 5
            }
            else -> throw IllegalStateException("Illegal mode: $mode")
        }
    }

    /**
     * Delegates to AnalyticsConnectorRegistrar's component lambda.
     */
    override fun c(container: hf.t_2): Any {
        return AnalyticsConnectorRegistrar.`_lambda$getComponents$0`(container)
    }

    /**
     * Always returns null.
     */
    override fun d(key: e6.e_2): File? {
        return null
    }

    override fun construct(): Any {
        // Each call returns a new, empty deque.
        return ArrayDeque<Any?>()
    }

    override fun zza(): Any {
        // Narrows the result of f() to Int.
        return sa_2.b.zza().f().toInt()
    }
}
