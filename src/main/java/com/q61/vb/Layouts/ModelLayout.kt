/*
 * Holds one layout choice for LayoutAdapter, made of the layout id, the drawable of its preview
 * and its type, which that adapter checks for 0 or 1. It can be passed as a Parcelable.
 */
package com.q61.vb.Layouts

import android.os.Parcel
import android.os.Parcelable

data class ModelLayout(var layout: Int = 0, var layoutImage: Int = 0, var type: Int = 0) : Parcelable{
    /**
     * Reads the fields in the order writeToParcel writes them (layout, layoutImage, type), so both
     * must change together.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(layout)
        parcel.writeInt(layoutImage)
        parcel.writeInt(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses this CREATOR to rebuild items and arrays of items from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<ModelLayout> {
        override fun createFromParcel(parcel: Parcel): ModelLayout {
            return ModelLayout(parcel)
        }

        override fun newArray(size: Int): Array<ModelLayout?> {
            return arrayOfNulls(size)
        }
    }
}
