/*
 * Room entity for one goal row in "goals_table". The properties type, completedDate and pos are
 * stored under the columns saved, achDate and goalPos, so queries must use those column names.
 */
package com.q61.vb

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "goals_table")
data class GoalsData(
        var goalName: String,
        var imagePath: String,
        var goalDescription: String,
        var imgname: String,
        var goalWhy: String,
        var goalCat: String,
        var importance: String,
        var goalUID: String,
        var goalTimeline: Int,
        @ColumnInfo(name = "saved") var type: String,
        @ColumnInfo(name = "achDate") var completedDate: String,
        var todoCount: Int,
        var doneCount: Int,
        var todayCount: Int,
        var routineCount: Int,
        @ColumnInfo(name = "goalPos") var pos: Int,
) {
    /**
     * Declared outside the constructor, so it is left out of equals, hashCode and copy; the
     * default 0 lets Room assign a new key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
}
