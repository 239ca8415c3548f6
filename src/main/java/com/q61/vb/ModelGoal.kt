/*
 * Holds one goal's text fields and counters, and lets Android pass it between components as a
 * Parcel. The secondary constructor reads fields in exactly the order that writeToParcel writes
 * them. The CREATOR companion is what the platform calls to rebuild an instance from that stream.
 */
package com.q61.vb

import android.os.Parcel
import android.os.Parcelable

data class ModelGoal(var imageURL:String?="",
                     var goalName:String?="",
                     var goalDescription:String?="",
                     var imgname:String?="",
                     var goalWhy:String?="",
                     var goalCat:String?="",
                     var importance:String?="",
                     var goalUID:String?="",
                     var todoCount: Int=0,
                     var doneCount: Int=0,
                     var todayCount: Int=0,
                     var type: String?="",
                     var routineCount: Int =0,
                     var creator: String?="",
                     var pos:Int =0) :Parcelable {
    /**
     * Values are read back by position, so strings and ints must come in the same sequence they
     * were written, or each value shifts into the wrong field. Nullable String types accept a null
     * from readString.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt()

    ) {
    }

    /**
     * This order must match the constructor's reads field for field. A new property must go at the
     * same position in both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imageURL)
        parcel.writeString(goalName)
        parcel.writeString(goalDescription)
        parcel.writeString(imgname)
        parcel.writeString(goalWhy)
        parcel.writeString(goalCat)
        parcel.writeString(importance)
        parcel.writeString(goalUID)
        parcel.writeInt(todoCount)
        parcel.writeInt(doneCount)
        parcel.writeInt(todayCount)
        parcel.writeString(type)
        parcel.writeInt(routineCount)
        parcel.writeString(creator)
        parcel.writeInt(pos)

    }

    /**
     * Zero declares that no special contents, such as file descriptors, are flattened here.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ModelGoal> {
        override fun createFromParcel(parcel: Parcel): ModelGoal {
            return ModelGoal(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<ModelGoal?> {
            return arrayOfNulls(size)
        }
    }
}
