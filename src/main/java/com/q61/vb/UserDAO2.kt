package com.q61.vb

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * DAO for the user_table giving access to the database with functions to
 * retrieve and update the data
 */
@Dao
interface UserDAO2{
    //Collect a list of data containing data from DataUser
    @Query(value = "Select * from user_table")
    fun getUserInfo(): LiveData<List<DataUser>>

    //Insert if doesn't exist
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(user: DataUser)

    //Delete all
    @Query("DELETE FROM user_table")
    suspend fun deleteAll()

    //Update intro state
    @Query("UPDATE user_table SET intro = :flow where ID = 0")
    suspend fun updateIntro(flow: Int)

    //Record user's instructions
    @Query("UPDATE user_table SET instructions = :x where ID = 0")
    suspend fun updateInstruct(x: String)

    //Record user's profile name
    @Query("UPDATE user_table SET profile_name = :x where ID = 0")
    suspend fun updateProfileName(x: String)

    //Record user's profile photo
    @Query("UPDATE user_table SET profile_image = :p where ID = 0")
    suspend fun updateProfileImage(p: String)

    //Record user's purchase date
    @Query("UPDATE user_table SET date_purchase = :p where ID = 0")
    suspend fun updateDatePurchased(p: Int)

    //Record user's profile privacy state
    @Query("UPDATE user_table SET allow_privacy = :p where ID = 0")
    suspend fun updatePrivacy(p: Int)

    //Update introD state
    @Query("UPDATE user_table SET introD = :flow where ID = 0")
    suspend fun updateIntroD(flow: Int)

    //Record user type
    @Query("UPDATE user_table SET type = :p where ID = 0")
    suspend fun updateUserType(p: Int)

}
