/*
 * Carries one motivation entry's text fields and three integers through Android's Parcel
 * mechanism. writeToParcel and the Parcel constructor, called by CREATOR.createFromParcel, must
 * list the eight properties in the same order.
 */
package com.q61.vb

import android.os.Parcel
import android.os.Parcelable

data class ModelMotivation(
        var imagePath: String? = "",
        var motivationName: String? = "",
        var motivationDescription: String? = "",
        var motivationUID: String? = "",
        var type: Int = 0,
        var cat: String? = "",
        var motID : Int = 0,
        var count : Int = 0
) : Parcelable {
    /**
     * The read sequence is four strings, an int, a string, then two ints; reordering one side
     * without the other shifts values into the wrong properties. A null written for a string
     * property is read back as null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imagePath)
        parcel.writeString(motivationName)
        parcel.writeString(motivationDescription)
        parcel.writeString(motivationUID)
        parcel.writeInt(type)
        parcel.writeString(cat)
        parcel.writeInt(motID)
        parcel.writeInt(count)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ModelMotivation> {
        override fun createFromParcel(parcel: Parcel): ModelMotivation {
            return ModelMotivation(parcel)
        }

        override fun newArray(size: Int): Array<ModelMotivation?> {
            return arrayOfNulls(size)
        }
    }
}
