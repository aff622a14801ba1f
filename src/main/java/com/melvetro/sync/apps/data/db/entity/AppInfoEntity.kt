/*
 * Holds one installed app's details within a sync run; syncId and pkgName form its table key, and
 * all descriptive fields are optional strings.
 */
package com.melvetro.sync.apps.data.db.entity

import androidx.annotation.Keep

@Keep
data class AppInfoEntity(
    var cid: String,
    var syncId: String,
    var pkgName: String,
    var name: String? = null,
    var applicationPath: String? = null,
    var versionCode: String? = null,
    var versionName: String? = null,
    var installTime: String? = null,
    var lastUpdateTime: String? = null

)
