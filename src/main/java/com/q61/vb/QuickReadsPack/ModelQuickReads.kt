/*
 * Holds one quick-read entry as six nullable strings so Android can pass it between components as
 * a Parcelable. The secondary constructor reads the fields back in the order writeToParcel writes
 * them, and CREATOR builds instances through that constructor.
 */
package com.q61.vb.QuickReadsPack

import android.os.Parcel
import android.os.Parcelable

data class ModelQuickReads(
    var key: String? = null,
    var imageURL: String? = null,
    var URL: String? = null,
    var title: String? = null,
    var category: String? = null,
    var description: String? = null
): Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * This write order must match the constructor's read order exactly; swapping two writes would
     * silently put values into the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(imageURL)
        parcel.writeString(URL)
        parcel.writeString(title)
        parcel.writeString(category)
        parcel.writeString(description)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ModelQuickReads> {
        override fun createFromParcel(parcel: Parcel): ModelQuickReads {
            return ModelQuickReads(parcel)
        }

        override fun newArray(size: Int): Array<ModelQuickReads?> {
            return arrayOfNulls(size)
        }
    }

}
