package com.q61.vb

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "ritualsdata")
data class DataRituals(
    var goalName: String,
    var goalTimeline: String,
    var imagePath: String, // location to the images
    var ritualName: String,
    @ColumnInfo(name = "description") var ritualDescription: String,
    var days: String,
    var ritualUID: String,
    var goalUID: String,
    var type: Int,
    @ColumnInfo(name = "completedCount") var count: Int,
    var completed: String,
    @ColumnInfo(name = "completedState") var ritGoal: String,
    var cat: String, // category of the ritual
    var time: String
) {
    /**
     * Body property, so equals, hashCode and copy ignore it, and copies restart at 0. Room treats 0
     * as unset and generates the id.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
}
