/*
 * Holds one ritual together with its goal's details as a Parcelable data class, so it can travel
 * between Android components inside an Intent or Bundle. writeToParcel writes the fields in
 * declaration order, and the Parcel constructor, reached through CREATOR, reads them back in that
 * same order to rebuild an equal object.
 */
package com.q61.vb

import android.os.Parcel
import android.os.Parcelable

data class ModelRituals(

    var imagePath: String? = "",
    var goalName: String? = "",
    var goalTimeline: String? = "",
    var goalDescription: String? = "",
    var ritualName: String? = "",
    var ritualDescription: String? = "",
    var days: String? = null,
    var ritualUID: String? = "",
    var goalUID: String? = "",
    var type: Int = 0,
    var completed: String? = "",
    var ritGoal: String? = "",
    var cat: String? = "",
    var time: String? = ""
) : Parcelable {
    /**
     * Reads must follow writeToParcel field for field. The single readInt sits tenth, matching
     * writeInt(type), and any reordering would shift every later value into the wrong field. Null
     * strings read back as null, which the nullable fields accept.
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
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imagePath)
        parcel.writeString(goalName)
        parcel.writeString(goalTimeline)
        parcel.writeString(goalDescription)
        parcel.writeString(ritualName)
        parcel.writeString(ritualDescription)
        parcel.writeString(days)
        parcel.writeString(ritualUID)
        parcel.writeString(goalUID)
        parcel.writeInt(type)
        parcel.writeString(completed)
        parcel.writeString(ritGoal)
        parcel.writeString(cat)
        parcel.writeString(time)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this object by the name CREATOR when it unmarshals instances, and newArray
     * supplies a null-filled array of the requested size for Parcel array reads.
     */
    companion object CREATOR : Parcelable.Creator<ModelRituals> {
        override fun createFromParcel(parcel: Parcel): ModelRituals {
            return ModelRituals(parcel)
        }

        override fun newArray(size: Int): Array<ModelRituals?> {
            return arrayOfNulls(size)
        }
    }

}
