package com.q61.vb

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "steps")
data class DataSteps(
    var goalName: String,
    var goalTimeline: Int,
    var imagePath: String, // location to the images
    var stepName: String,
    var stepDescription: String,
    var days: String,
    var cat: String, // category of the step
    var stepUID: String,
    var goalUID: String,
    var type: Int,
    var count: Int,
    @ColumnInfo(name = "routineCount") var routine: Int,
    var completed: String,
    var pos: Int, // position
    @ColumnInfo(name = "stepPlannerPos") var planpos: Int, // plan position relative to plan
    @ColumnInfo(name = "stepDailyPos") var dailypos: Int // daily position relative to daily
) {
    /**
     * Outside the constructor, id is ignored by equals, hashCode and copy; copies restart at 0.
     * Room treats 0 as unset and generates the id.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
}
