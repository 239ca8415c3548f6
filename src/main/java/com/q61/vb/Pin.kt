/*
 * Holds a UID, pin and serial as nullable strings and lets them pass between Android components as
 * a Parcelable.
 */
package com.q61.vb

import android.os.Parcel
import android.os.Parcelable

data class Pin(var UID: String? = "", var Pin: String? = "", var Serial: String? = ""): Parcelable {
    /**
     * Reads the three strings in the order writeToParcel writes them, so a swap on either side
     * mixes the fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(UID)
        parcel.writeString(Pin)
        parcel.writeString(Serial)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Pin> {
        override fun createFromParcel(parcel: Parcel): Pin = Pin(parcel)

        override fun newArray(size: Int): Array<Pin?> = arrayOfNulls(size)
    }
}
