/*
 * Room data access interface for motivationtable: an insert, two whole-table reads, a delete by
 * UID and several updates that each change columns of rows matching a motivationUID. Writes are
 * suspend functions for coroutines. getMotivation returns LiveData that Room refreshes when the
 * table changes. getMotAll is a plain blocking read, which Room rejects on the main thread unless
 * that check is disabled.
 */
package com.q61.vb

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface MotivationDAO {
    /**
     * IGNORE makes an insert that breaks a key or unique constraint do nothing instead of
     * throwing.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertMotivation(motivation: DataMotivation)

    @Query("SELECT * from motivationtable")
    fun getMotAll(): List<DataMotivation>

    @Query("SELECT * from motivationtable")
    fun getMotivation(): LiveData<List<DataMotivation>>

    @Query("DELETE from motivationtable WHERE  motivationUID=:uid")
    suspend fun deleteMotivationAll(uid: String)

    @Query("UPDATE motivationtable SET motivationName=:gn WHERE motivationUID = :uid")
    suspend fun updateMotivationName(gn: String?, uid: String)

    @Query("UPDATE motivationtable SET motivationSD=:sd WHERE motivationUID = :uid")
    suspend fun updateMotivationDesc(sd: String?, uid: String)

    @Query("UPDATE motivationtable SET imagePath=:image WHERE motivationUID = :uid")
    suspend fun updateMotivationImage(image: String?, uid: String)

    /**
     * Sets name, image and category in one statement.
     */
    @Query("UPDATE motivationtable SET motivationName=:title, imagePath=:image, cat=:cat WHERE motivationUID = :uid")
    suspend fun updateMotivation(image: String, title: String, cat: String, uid: String)

    @Query("UPDATE motivationtable SET type=:t WHERE motivationUID = :uid")
    suspend fun updateMotivationType(t: Int, uid: String)

}
