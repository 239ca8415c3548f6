/*
 * Room data-access interface for the gallery table. It reads one goal's rows or all rows as
 * LiveData, and inserts, deletes and updates image values through suspend calls.
 */
package com.q61.vb.GoalGal

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.q61.vb.GalleryData

@Dao

interface GalleryDAO {

    @Query("SELECT * FROM gallery WHERE goalUID = :uid")
    fun getGalByGoal(uid: String): MutableList<GalleryData>

    @Query("SELECT * FROM gallery")
    fun getGallery(): LiveData<List<GalleryData>>
    @Insert
    suspend  fun insertGallery(gallery: GalleryData)

    /**
     * Matches the row's own uid column, not goalUID as deleteGalByGoal below does.
     */
    @Query("DELETE FROM gallery WHERE uid = :uid")
    suspend  fun deleteGalleryAll(uid: String)

    @Query("DELETE FROM gallery WHERE goalUID = :uid")
    suspend  fun deleteGalByGoal(uid: String)

    @Query("UPDATE gallery SET image = :image WHERE uid = :uid")
    suspend  fun updateGalleryImage(image: String, uid: String)


}
