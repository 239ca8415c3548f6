/*
 * Declares the Room queries for data_table. The updates have no WHERE clause, so each one changes
 * every row. Writes are suspend functions that must run in a coroutine, while reads come back
 * through an observable list.
 */
package com.q61.vb

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface UserAppDataDAO {

    /**
     * A row that clashes with an existing key is skipped silently, and no error is raised.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(appdata: UserAppData)

    @Query("DELETE FROM data_table")
    suspend fun deleteAll()

    @Query("UPDATE data_table SET vbType = :type")
    suspend fun updateVBType(type: Int)

    @Query("UPDATE data_table SET bg = :bg")
    suspend fun updateShowBG(bg: Int)

    @Query("UPDATE data_table SET theme = :theme")
    suspend fun updateTheme(theme: Int)

    @Query("UPDATE data_table SET itemString4 = :image")
    suspend fun updateImage(image: String)

    /**
     * Sets the five colors and theme in one statement, so observers never see a half-applied
     * palette.
     */
    @Query("UPDATE data_table SET color1 = :color1,color2 = :color2,color3 = :color3,color4 = :color4,color5 = :color5,theme = :theme")
    suspend fun updateAllColors(color1: Int, color2: Int, color3: Int, color4: Int, color5: Int, theme: Int)

    @Query("UPDATE data_table SET color1 = :color")
    suspend fun updateColor1(color: Int)

    @Query("UPDATE data_table SET color2 = :color")
    suspend fun updateColor2(color: Int)

    @Query("UPDATE data_table SET color3 = :color")
    suspend fun updateColor3(color: Int)

    @Query("UPDATE data_table SET color4 = :color")
    suspend fun updateColor4(color: Int)

    @Query("UPDATE data_table SET color5 = :color")
    suspend fun updateColor5(color: Int)

    @Query("UPDATE data_table SET itemString3 = :accept")
    suspend fun updateAgreement(accept: String)

    /**
     * Not suspend: Room runs the query in the background and emits again after each change to
     * data_table, giving an empty list when no rows exist.
     */
    @Query("SELECT * FROM data_table")
    fun getAppData(): LiveData<List<UserAppData>>
}
