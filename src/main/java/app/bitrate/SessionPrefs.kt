/*
 * Keeps process-wide session state on top of one SharedPreferences held in prefs, which other code
 * must assign before storage is used. Until then every getter returns its default (false, 0 or the
 * given string) and every setter does nothing. The user id and the instance id are cached in
 * memory after their first read, so later reads skip storage. The rollout helpers turn the user id
 * into a number to decide whether a feature is on. All writes go through apply, so they reach disk
 * asynchronously.
 */
package app.bitrate

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData

object SessionPrefs {

    /**
     * Holds null until getFirebaseAppInstanceId first reads storage; after that it holds a string,
     * possibly "", that setFirebaseAppInstanceId replaces.
     */
    @JvmField
    var cachedFirebaseAppInstanceId: String? = null

    @JvmField
    val integerLiveData: MutableLiveData<Int> = MutableLiveData()

    @JvmStatic
    fun getUserId(): String {
        // If prefs is still null here, "" is cached and later reads keep returning it; storage
        // is only read again after uid is reset to null.
        if (uid == null) {
            uid = getStringPref("userId", "")
        }
        return uid ?: ""
    }

    /**
     * The getter goes through getUserId, but the setter only changes uid in memory, so an assigned
     * id never reaches storage and lasts only for this process.
     */
    var userId: String
        @JvmName("userIdValue") get() = getUserId()
        set(value) { uid = value }

    @JvmStatic
    fun getUser(): String = getUserId()

    /**
     * A null value means not loaded; setting it back to null makes the next getUserId read storage
     * again.
     */
    @JvmField
    var uid: String? = null

    /**
     * Reads and writes through this object only touch storage once this is non-null.
     */
    @JvmField
    var prefs: SharedPreferences? = null

    @JvmStatic
    fun getPrefs(): SharedPreferences? = prefs

    val preferences: SharedPreferences?
        get() = prefs

    val sharedPreferences: SharedPreferences?
        get() = prefs

    @JvmField
    var primaryLayerTypeSoftware: Boolean? = null

    /**
     * Builds a new map on each access with exactly these four keys; a missing key maps to "". The
     * appsflyerCampaign value that saveAppsFlyerData writes is not included.
     */
    val appsFlyerData: Map<String, String>
        @JvmStatic
        get() = mapOf(
            "afDp" to getStringPref("afDp", ""),
            "afWebDp" to getStringPref("afWebDp", ""),
            "afStatus" to getStringPref("afStatus", ""),
            "afMessage" to getStringPref("afMessage", "")
        )

    @JvmStatic
    fun getCustomerId(): String = getStringPref("customerId", "")

    @JvmStatic
    fun getFirebaseAppInstanceId(): String {
        if (cachedFirebaseAppInstanceId == null) {
            // getStringPref never returns null, so after this line the cache is non-null, even
            // when it holds "", and storage is not read again.
            cachedFirebaseAppInstanceId = getStringPref("firebaseAppInstId", "")
        }
        val firebaseAppInstanceId: String? = cachedFirebaseAppInstanceId
        return firebaseAppInstanceId ?: ""
    }

    /**
     * Reading this can write: when the stored flag is true but its saved version is not 217, the
     * flag is rewritten as false. For example, flag true with version 216 returns false and clears
     * it, while flag true with version 217 returns true.
     */
    val isFaceDetectionFailed: Boolean
        @JvmStatic
        get() {
            var boolPref = getBooleanPref("hvFaceDetectionFail")
            // A missing version reads as 0, which never matches 217.
            val intPref = getLongPref("hvFaceDetectionFailAppVersion").toInt()
            // The flag only counts when it was saved by app version 217; otherwise it is cleared.
            if ((!(boolPref && intPref == 217))) {
                if ((boolPref)) {
                    setFaceDetectionFail(false)
                }
                boolPref = false
            }
            return boolPref
        }

    @JvmStatic
    fun getLocationEnabled(): String = prefs?.getString("isLocationEnabled", "") ?: ""

    @JvmStatic
    fun isTestUser(): Boolean = getBooleanPref("isTestUser")

    // Mode 1 enables for everyone, mode 2 only for test users.
    @JvmStatic
    fun isEnabledForMode(mode: Int): Boolean {
        if ((mode == 1)) {
            return true
        }
        // Any other mode, including 0, is off.
        return if ((mode == 2)) isTestUser() else false
    }

    // Mode 1 compares the last two digits of the user id with the percentage, mode 2 admits test users.
    @JvmStatic
    fun isUserInRolloutPercent(rolloutMode: Int, percentage: Int): Boolean {
        val currentUserId = userId
        var userIdLast2Digits = 0
        if (currentUserId.length > 1) {
            // The last two characters of the id decide: "10457" gives 57, so percentage 60 passes
            // and 50 does not. An id shorter than two characters, or one ending in non-digits,
            // counts as 0 and passes whenever percentage is above 0.
            userIdLast2Digits = currentUserId.substring(currentUserId.length - 2).toIntOrNull() ?: 0
        }
        if ((rolloutMode == 1)) {
            return userIdLast2Digits < percentage
        }
        return if (rolloutMode == 2) isTestUser() else false
    }

    /**
     * Mode 1 passes when the number from StringUtils2.parseDigits is below rangeEnd, and mode 2
     * passes for test users. Any other mode gives false, as does any Throwable, which is passed to
     * DeviceInfoReporter.logError.
     */
    @JvmStatic
    fun isUserInRolloutRange(rolloutMode: Int, rangeEnd: Int): Boolean {
        try {
            val currentUserId = userId
            // A blank user id, such as "" before login, falls back to the instance id.
            val digits = StringUtils2.parseDigits(
                if (currentUserId.isBlank()) getFirebaseAppInstanceId() else currentUserId
            )
            if (rolloutMode != 1) {
                if (rolloutMode == 2) {
                    return isTestUser()
                }
            } else if (digits < rangeEnd) {
                return true
            }
        } catch (th: Throwable) {
            DeviceInfoReporter.logError(th)
        }
        return false
    }

    /**
     * Only non-empty arguments are written, so passing null or "" keeps the earlier stored value
     * instead of clearing it. All writes share one editor and one apply.
     */
    @JvmStatic
    fun saveAppsFlyerData(campaign: String?, dp: String?, wdp: String?, status: String?, msg: String?) {
        val edit = prefs?.edit()
        edit?.let { editor ->
            if (!campaign.isNullOrEmpty()) {
                editor.putString("appsflyerCampaign", campaign)
            }
            if (!dp.isNullOrEmpty()) {
                editor.putString("afDp", dp)
            }
            if (!wdp.isNullOrEmpty()) {
                editor.putString("afWebDp", wdp)
            }
            if (!status.isNullOrEmpty()) {
                editor.putString("afStatus", status)
            }
            if (!msg.isNullOrEmpty()) {
                editor.putString("afMessage", msg)
            }
            editor.apply()
        }
    }

    /**
     * Writes the five values under compat-prefixed keys in a single apply. Readers must use the
     * key spelled compatLocationFetchTIme exactly as written.
     */
    @JvmStatic
    fun saveCompatLocation(
        latitude: String,
        longitude: String,
        isMock: Boolean,
        fetchTime: Long,
        locProvider: String
    ) {
        val edit = prefs?.edit()
        edit?.let { editor ->
            editor.putString("compatLatitude", latitude)
            editor.putString("compatLongitude", longitude)
            editor.putBoolean("isCompatLocationMock", isMock)
            editor.putLong("compatLocationFetchTIme", fetchTime)
            editor.putString("compatLocProvider", locProvider)
            editor.apply()
        }
    }

    /**
     * Mirrors saveCompatLocation with current-prefixed keys.
     */
    @JvmStatic
    fun saveCurrentLocation(
        latitude: String,
        longitude: String,
        isMock: Boolean,
        fetchTime: Long,
        locProvider: String
    ) {
        val edit = prefs?.edit()
        edit?.let { editor ->
            editor.putString("currentLatitude", latitude)
            editor.putString("currentLongitude", longitude)
            editor.putBoolean("isCurrentLocationMock", isMock)
            editor.putLong("currentLocationFetchTIme", fetchTime)
            editor.putString("currentLocProvider", locProvider)
            editor.apply()
        }
    }

    /**
     * Writes dtflFaceDetectionFailV2, a key that isFaceDetectionFailed does not read.
     */
    @JvmStatic
    fun setDtflFaceDetectionFail(dtflFaceDetectionFail: Boolean) {
        val edit = prefs?.edit()
        edit?.let { editor ->
            editor.putBoolean("dtflFaceDetectionFailV2", dtflFaceDetectionFail)
            editor.apply()
        }
    }

    @JvmStatic
    fun setFaceDetectionFail(faceDetectionFail: Boolean) {
        val edit = prefs?.edit()
        edit?.let { editor ->
            editor.putBoolean("hvFaceDetectionFail", faceDetectionFail)
            // Every write, even of false, stamps 217 as the version, and that is the version
            // isFaceDetectionFailed accepts.
            editor.putLong("hvFaceDetectionFailAppVersion", 217L)
            editor.apply()
        }
    }

    @JvmStatic
    fun setFirebaseAppInstanceId(firebaseAppInstanceId: String) {
        // The cache is set before storage, so the new id is returned from memory even when prefs
        // is null and nothing is saved.
        cachedFirebaseAppInstanceId = firebaseAppInstanceId
        val edit = prefs?.edit()
        edit?.let { editor ->
            editor.putString("firebaseAppInstId", firebaseAppInstanceId)
            editor.apply()
        }
    }

    @JvmStatic
    fun setLastBitRate(lastBitRate: Long) {
        val edit = prefs?.edit()
        edit?.putLong("lastBitRate", lastBitRate)?.apply()
    }

    @JvmStatic
    fun setLastUploadBitRate(lastUploadBitRate: Long) {
        val edit = prefs?.edit()
        edit?.putLong("lastUploadBitRate", lastUploadBitRate)?.apply()
    }

    @JvmStatic
    fun getBooleanPref(key: String): Boolean {
        return prefs?.getBoolean(key, false) ?: false
    }

    @JvmStatic
    fun getLongPref(key: String): Long {
        return prefs?.getLong(key, 0L) ?: 0L
    }

    @JvmStatic
    fun getStringPref(key: String, defaultValue: String): String {
        // The fallback covers a null prefs; when the key is absent, getString itself returns
        // defaultValue.
        return prefs?.getString(key, defaultValue) ?: defaultValue
    }

    @JvmStatic
    fun putBooleanPref(key: String, value: Boolean) {
        val edit = prefs?.edit()
        edit?.putBoolean(key, value)?.apply()
    }

    @JvmStatic
    fun putStringPref(key: String, value: String) {
        val edit = prefs?.edit()
        edit?.putString(key, value)?.apply()
    }

    /**
     * These four forward unchanged to the Pref helpers, with the same defaults and the same
     * handling of a null prefs.
     */
    @JvmStatic
    fun getString(key: String, defaultValue: String): String = getStringPref(key, defaultValue)

    @JvmStatic
    fun putString(key: String, value: String) = putStringPref(key, value)

    @JvmStatic
    fun getLong(key: String): Long = getLongPref(key)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = putBooleanPref(key, value)

    /**
     * Unlike saveAppsFlyerData, the three nullable ids are written as given;
     * SharedPreferences.Editor treats putString with null as removing that key.
     */
    @JvmStatic
    fun saveAnalyticsIds(
        appsFlyerId: String?,
        cleverTapId: String?,
        googleAdId: String?,
        mediaSource: String,
        firebaseInstanceId: String
    ) {
        val edit = prefs?.edit()
        edit?.putString("analyticsAppsFlyerId", appsFlyerId)
        edit?.putString("analyticsCleverTapId", cleverTapId)
        edit?.putString("analyticsGoogleAdId", googleAdId)
        edit?.putString("analyticsMediaSource", mediaSource)
        edit?.putString("analyticsFirebaseAppInstId", firebaseInstanceId)
        edit?.apply()
    }

    /**
     * Mirrors saveCompatLocation with last-prefixed keys.
     */
    @JvmStatic
    fun saveLastLocation(
        latitude: String,
        longitude: String,
        isMock: Boolean,
        fetchTime: Long,
        locProvider: String
    ) {
        val edit = prefs?.edit()
        edit?.let { editor ->
            editor.putString("lastLatitude", latitude)
            editor.putString("lastLongitude", longitude)
            editor.putBoolean("isLastLocationMock", isMock)
            editor.putLong("lastLocationFetchTIme", fetchTime)
            editor.putString("lastLocProvider", locProvider)
            editor.apply()
        }
    }
}
