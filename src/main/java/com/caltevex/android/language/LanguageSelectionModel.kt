/*
 * Parcelable holder for one language entry: title, subtitle, button label and locale key, all
 * nullable, with the no-argument constructor setting all four to null. writeToParcel and CREATOR
 * must use the same field order; changing one without the other would shift values into the wrong
 * fields.
 */
package com.caltevex.android.language

import android.os.Parcel
import android.os.Parcelable

class LanguageSelectionModel(
    val title: String?,
    val subtitle: String?,
    val continueButtonTitle: String?,
    val languageKey: String?,
) : Parcelable {

    constructor() : this(null, null, null, null)

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(title)
        out.writeString(subtitle)
        out.writeString(continueButtonTitle)
        out.writeString(languageKey)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LanguageSelectionModel> {
            override fun createFromParcel(source: Parcel): LanguageSelectionModel {
                return LanguageSelectionModel(
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                )
            }

            override fun newArray(size: Int): Array<LanguageSelectionModel?> = arrayOfNulls(size)
        }
    }
}
