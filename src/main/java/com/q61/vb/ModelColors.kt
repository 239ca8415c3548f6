/*
 * Lets a single color int travel through a Parcel, for example in an Intent or Bundle. The Parcel
 * constructor reads back the one int that writeToParcel writes, and CREATOR rebuilds single
 * instances or arrays.
 */
package com.q61.vb

import android.os.Parcel
import android.os.Parcelable

data class ModelColors (var color: Int = 0): Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(color)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ModelColors> {
        override fun createFromParcel(parcel: Parcel): ModelColors {
            return ModelColors(parcel)
        }

        override fun newArray(size: Int): Array<ModelColors?> {
            return arrayOfNulls(size)
        }
    }
}
