/*
 * Parcelable data holder for one theme: integer fields (five colors, premium, themeName, category,
 * top) plus a string themeUID. It can travel between Android components in a Parcel. The secondary
 * constructor and writeToParcel must handle fields in the same order.
 */
package com.q61.vb

import android.os.Parcel
import android.os.Parcelable

data class ModelTheme
    (var theme: Int = 0, var color1: Int = 0, var color2: Int = 0, var color3: Int = 0, var color4: Int = 0, var color5: Int = 0, var premium: Int = 0, var themeName: Int =0, var themeUID: String ="", var category: Int = 0, var top: Int = 0): Parcelable {
    // Reads values in exactly the order writeToParcel writes them, with the string ninth; changing
    // one order without the other shifts every later field. The !! throws if a null string was
    // read.
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(theme)
        parcel.writeInt(color1)
        parcel.writeInt(color2)
        parcel.writeInt(color3)
        parcel.writeInt(color4)
        parcel.writeInt(color5)
        parcel.writeInt(premium)
        parcel.writeInt(themeName)
        parcel.writeString(themeUID)
        parcel.writeInt(category)
        parcel.writeInt(top)
    }

    override fun describeContents(): Int {
        return 0
    }

    // Named CREATOR so the Android framework can find it when rebuilding ModelTheme objects from a
    // Parcel.
    companion object CREATOR : Parcelable.Creator<ModelTheme> {
        override fun createFromParcel(parcel: Parcel): ModelTheme {
            return ModelTheme(parcel)
        }

        override fun newArray(size: Int): Array<ModelTheme?> {
            return arrayOfNulls(size)
        }
    }

}
