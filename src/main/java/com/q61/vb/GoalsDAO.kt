/*
 * Declares the Room queries for goals_table. It inserts a goal, deletes or updates single goals by
 * goalUID, and reads goals filtered on the saved column. The LiveData queries push new results to
 * observers whenever the table changes. The plain List queries run synchronously when called, and
 * the suspend functions run inside coroutines.
 */
package com.q61.vb

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface GoalsDAO {
    @Insert
    suspend fun insert(goals:GoalsData)
    @Query("DELETE FROM goals_table where goalUID = :uid")
    suspend fun deleteGoal(uid: String)
    /**
     * like treats type as a pattern, so wildcards in it match several saved values. Rows come back
     * ordered by goalPos, the display order.
     */
    @Query("SELECT * FROM goals_table WHERE saved like :type ORDER BY goalPos")
    fun getAllGoals( type: String): LiveData<List<GoalsData>>

    /**
     * Same filter as getAllGoals but unordered and synchronous, and getAch runs the identical
     * query.
     */
    @Query("SELECT * FROM goals_table WHERE saved like :type")
    fun getGoals( type: String): List<GoalsData>

    @Query("SELECT * FROM goals_table WHERE saved like :type")
    fun getAch( type: String): List<GoalsData>

    @Query("UPDATE goals_table SET imagePath = :image WHERE goalUID= :uid")
    suspend fun updateImage(image : String, uid : String)

    @Query("UPDATE goals_table SET goalTimeline = :t WHERE goalUID = :uid")
    suspend fun updateGoalTimeline(t : Int, uid : String)

    @Query("UPDATE goals_table SET goalCat = :c WHERE goalUID= :uid")
    suspend fun updateGoalCat(c : String, uid : String)

    /**
     * Sets the type (saved) to t and its date to d in one statement so they stay consistent.
     */
    @Query("UPDATE goals_table SET saved = :t, achDate = :d WHERE goalUID = :uid")
    suspend fun updateAchievement(d : String, t:String, uid: String)

    @Query("SELECT * FROM goals_table WHERE saved like :type")
    fun getAllAch(type: String) : LiveData<List<GoalsData>>

    @Query("UPDATE goals_table SET goalName = :gn WHERE goalUID = :uid")
    suspend fun updateName(gn : String, uid : String)

    @Query("UPDATE goals_table SET goalWhy = :gw WHERE goalUID = :uid")
    suspend fun updateWhy(gw : String, uid : String)

    @Query("UPDATE goals_table SET goalDescription = :gd WHERE goalUID = :uid")
    suspend fun updateDescription(gd : String, uid : String)

    /**
     * Overload with no filter, returning every row whatever its saved value.
     */
    @Query("SELECT * FROM goals_table")
    fun getGoals(): LiveData<List<GoalsData>>

    /**
     * Changes only this goal's position and does not renumber the others, so the caller must keep
     * the positions consistent.
     */
    @Query("UPDATE goals_table SET goalPos = :p WHERE goalUID = :uid")
    suspend fun updateGoalPos(p : Int, uid : String)

}
