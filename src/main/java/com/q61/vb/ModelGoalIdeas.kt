/*
 * Holds one goal record's text fields and counters, and lets Android pass it between components as
 * a Parcel. writeToParcel flattens the sixteen properties in a fixed order. The Parcel
 * constructor, reached through CREATOR.createFromParcel, reads them back in that same order, so
 * the two lists must change together.
 */
package com.q61.vb

import android.os.Parcel
import android.os.Parcelable

/**
 * Every property has a default, so ModelGoalIdeas() builds an empty record; the string properties
 * start as empty text but may also hold null.
 */
data class ModelGoalIdeas(
        var goalName: String? = "",
        var imagePath: String? = "",
        var goalDescription: String? = "",
        var imgname: String? = "",
        var goalWhy: String? = "",
        var goalCat: String? = "",
        var importance: String? = "",
        var goalUID: String? = "",
        var goalTimeline: Int = 0,
        var type: String? = "",
        var completedDate: String? = "",
        var todoCount: Int = 0,
        var doneCount: Int = 0,
        var todayCount: Int = 0,
        var routineCount: Int = 0,
        var catType: Int = 0
) : Parcelable {
    /**
     * Values are read by position: eight strings, an int, two strings, then five ints, mirroring
     * writeToParcel exactly, or goalTimeline and every later field receives the wrong data. A null
     * string written out comes back as null, not as the empty default.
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
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(goalName)
        parcel.writeString(imagePath)
        parcel.writeString(goalDescription)
        parcel.writeString(imgname)
        parcel.writeString(goalWhy)
        parcel.writeString(goalCat)
        parcel.writeString(importance)
        parcel.writeString(goalUID)
        parcel.writeInt(goalTimeline)
        parcel.writeString(type)
        parcel.writeString(completedDate)
        parcel.writeInt(todoCount)
        parcel.writeInt(doneCount)
        parcel.writeInt(todayCount)
        parcel.writeInt(routineCount)
        parcel.writeInt(catType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ModelGoalIdeas> {
        override fun createFromParcel(parcel: Parcel): ModelGoalIdeas {
            return ModelGoalIdeas(parcel)
        }

        override fun newArray(size: Int): Array<ModelGoalIdeas?> {
            return arrayOfNulls(size)
        }
    }
}
