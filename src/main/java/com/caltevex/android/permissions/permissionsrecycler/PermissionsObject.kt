/*
 * Parcelable holder of three strings (title, subtitle, icon), each empty by default.
 */
package com.caltevex.android.permissions.permissionsrecycler

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
class PermissionsObject(
    var title: String = "",
    var subTitle: String = "",
    var icon: String = ""
) : Parcelable
