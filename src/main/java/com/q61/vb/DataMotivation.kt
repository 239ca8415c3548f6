/*
 * Room entity for table motivationtable, one row per motivation with its image path, text, UID,
 * type, mot_id and category.
 */
package com.q61.vb

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "motivationtable"
)
data class DataMotivation (
    @ColumnInfo(name = "imagePath")
    var imagePath: String,
    @ColumnInfo(name = "motivationName")
    var motivationName: String,
    @ColumnInfo(name = "motivationSD")
    var motivationDescription: String,
    @ColumnInfo(name = "motivationUID")
    var motivationUID: String,
    @ColumnInfo(name = "type")
    var type: Int,
    @ColumnInfo(name = "mot_id")
    var motID:Int,
    @ColumnInfo(name = "cat")
    var cat: String
) {
    /**
     * Kept outside the constructor. With autoGenerate, its 0 lets Room assign a new key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id = 0
}
