package com.q61.vb

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * getUserInfo blocks and is not observed, so Room refuses to run it on the main thread.
 */
@Dao
interface UserDAO {
    //Collect a list of data containing data from DataUser
    @Query(value = "Select * from user_table")
    fun getUserInfo(): List<DataUser>

    //Insert if doesn't exist
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(user: DataUser)

    //Delete all
    @Query("DELETE FROM user_table")
    suspend fun deleteAll()
}
