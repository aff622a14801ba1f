package app.bridge

import android.app.Activity
import android.content.Context
import app.bitrate.LocationFetcher
import app.bitrate.SessionPrefs
import app.config.FeatureFlags
import app.device.DeveloperSettings
import app.device.DisplayUtils
import app.device.QueryParser
import app.device.TokenStore
import app.install.referrer.LocationPusher

// The names WebViewJsBridge calls these helpers by.

internal fun QueryParser.toBundle(data: String) = jsonToBundle(data)

internal fun QueryParser.toStringMap(query: String) = queryToMap(query)

fun DisplayUtils.getDisplayInfo(activity: Activity) = getScreenInfo(activity)

internal fun DeveloperSettings.getSettingsInfo(context: Context) = getDeveloperSettings(context)

fun LocationFetcher.getLocationMetadata(context: Context, expiryMinutes: Int, source: String) =
    getLocationJson(context, expiryMinutes, source)

fun LocationFetcher.isPermissionGranted(context: Context, permission: String) = hasPermission(context, permission)

internal fun LocationPusher.push(context: Context) = pushLocation(context)

fun FeatureFlags.isWakeLockReleaseEnabled() = isWakeLockEnabled()

fun SessionPrefs.isFeatureEnabledForUser(mode: Int) = isEnabledForMode(mode)

val TokenStore.tokenKey: String get() = TokenStore.TOKEN_KEY

val TokenStore.expiryKey: String get() = TokenStore.TOKEN_EXPIRY_KEY

var app.bitrate.SharedPrefsHolder.prefs: android.content.SharedPreferences?
    get() = preferences
    set(value) { preferences = value }
