/*
 * Holds one step idea with its goal's details and several position counters as a Parcelable data
 * class, so it can be passed between Android components. writeToParcel and the Parcel constructor,
 * reached via CREATOR, must handle all sixteen fields in the same order.
 */
package com.q61.vb

import android.os.Parcel
import android.os.Parcelable

data class ModelStepIdeas(

    var goalName: String? = "",
    var goalTimeline: Int = 0,
    var imagePath: String? = "",
    var stepName: String? = "",
    var stepDescription: String? = "",
    var days: String? = "",
    var cat: String? = "",
    var stepUID: String? = "",
    var goalUID: String? = "",
    var type: Int = 0,
    var count: Int = 0,
    var routine: Int = 0,
    var completed: String? = "",
    var pos: Int = 0,
    var planpos: Int = 0,
    var dailypos: Int = 0
) : Parcelable {
    /**
     * The read sequence mirrors writeToParcel exactly. goalTimeline is an Int here and is read
     * second. After goalUID come three readInt calls for type, count and routine, then the
     * completed string, then the three position ints. Swapping any read with its neighbour would
     * misalign the rest of the parcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt(),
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
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(goalName)
        parcel.writeInt(goalTimeline)
        parcel.writeString(imagePath)
        parcel.writeString(stepName)
        parcel.writeString(stepDescription)
        parcel.writeString(days)
        parcel.writeString(cat)
        parcel.writeString(stepUID)
        parcel.writeString(goalUID)
        parcel.writeInt(type)
        parcel.writeInt(count)
        parcel.writeInt(routine)
        parcel.writeString(completed)
        parcel.writeInt(pos)
        parcel.writeInt(planpos)
        parcel.writeInt(dailypos)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ModelStepIdeas> {
        override fun createFromParcel(parcel: Parcel): ModelStepIdeas {
            return ModelStepIdeas(parcel)
        }

        override fun newArray(size: Int): Array<ModelStepIdeas?> {
            return arrayOfNulls(size)
        }
    }

}
