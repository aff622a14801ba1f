package app.bitrate

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SessionPrefsTest {

    @Before
    fun setUp() {
        SessionPrefs.prefs = RuntimeEnvironment.getApplication().getSharedPreferences("session_test", Context.MODE_PRIVATE)
        SessionPrefs.prefs!!.edit().clear().commit()
        SessionPrefs.uid = null
        SessionPrefs.cachedFirebaseAppInstanceId = null
    }

    @Test
    fun rolloutPercentComparesTheLastTwoDigitsOfTheStoredUserId() {
        SessionPrefs.putStringPref("userId", "1042")
        assertTrue(SessionPrefs.isUserInRolloutPercent(1, 43))
        assertFalse(SessionPrefs.isUserInRolloutPercent(1, 42))
        assertFalse(SessionPrefs.isUserInRolloutPercent(3, 100))
    }

    @Test
    fun modeTwoAdmitsOnlyTestUsers() {
        assertFalse(SessionPrefs.isEnabledForMode(2))
        SessionPrefs.putBooleanPref("isTestUser", true)
        assertTrue(SessionPrefs.isEnabledForMode(2))
        assertTrue(SessionPrefs.isUserInRolloutPercent(2, 0))
    }

    @Test
    fun rolloutRangeUsesTheFirebaseIdWhenNoUserIsSignedIn() {
        SessionPrefs.setFirebaseAppInstanceId("x42y")
        assertTrue(SessionPrefs.isUserInRolloutRange(1, 43))
        assertFalse(SessionPrefs.isUserInRolloutRange(1, 42))
    }

    @Test
    fun faceDetectionFlagFromAnotherAppVersionIsCleared() {
        SessionPrefs.setFaceDetectionFail(true)
        assertTrue(SessionPrefs.isFaceDetectionFailed)
        SessionPrefs.prefs!!.edit().putLong("hvFaceDetectionFailAppVersion", 216L).commit()
        assertFalse(SessionPrefs.isFaceDetectionFailed)
        assertEquals(false, SessionPrefs.prefs!!.getBoolean("hvFaceDetectionFail", true))
    }
}
