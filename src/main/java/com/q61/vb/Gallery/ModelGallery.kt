/*
 * Carries one gallery entry's key, image URL, image name and category as nullable strings, and
 * implements Parcelable so an entry can pass through a Parcel; CREATOR rebuilds it through the
 * Parcel constructor.
 */
package com.q61.vb.Gallery

import android.os.Parcel
import android.os.Parcelable

data class ModelGallery (
    var key: String? = null,
    var imageURL: String? = null,
    var imagename: String? = null,
    var category: String? = null
): Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them, so changing only one of the
     * two orders would shift values between fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(imageURL)
        parcel.writeString(imagename)
        parcel.writeString(category)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ModelGallery> {
        override fun createFromParcel(parcel: Parcel): ModelGallery {
            return ModelGallery(parcel)
        }

        override fun newArray(size: Int): Array<ModelGallery?> {
            return arrayOfNulls(size)
        }
    }
}
