/*
 * Room entity for the gallery table: one image row, tied to a goal by goalUID.
 */
package com.q61.vb

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "gallery")
data class GalleryData(
    @ColumnInfo(name = "image") var imagePath :  String,
    @ColumnInfo(name = "galleryDescription") var galleryDescription : String,
    @ColumnInfo(name = "galleryName") var galleryName : String,
    @ColumnInfo(name = "imgname") var imgname : String,
    @ColumnInfo(name = "goalUID") var goalUID : String,
    @ColumnInfo(name = "uid") var galUID : String,
    @ColumnInfo(name = "pos") var pos : Int
) {
    /**
     * Left out of the constructor; Room treats 0 as unset and generates the key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id = 0
}
