package com.q61.vb

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "motivation"
)
data class DataMotivation (
    @ColumnInfo(name = "mot_path")
    var imagePath: String,
    @ColumnInfo(name = "motivation")
    var motivationName: String,
    @ColumnInfo(name = "motivation_description")
    var motivationDescription: String,
    @ColumnInfo(name = "motivation_uid")
    var motivationUID: String,
    @ColumnInfo(name = "type")
    var type: Int,
    @ColumnInfo(name = "mot_id")
    var motID:Int,
    @ColumnInfo(name = "category_mot")
    var cat: String
) {
    /**
     * Declared outside the constructor so it stays out of equals and hashCode; Room treats 0 as
     * unset and generates the id.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id = 0
}
