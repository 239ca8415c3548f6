/*
 * Room data-access interface for the ritualsdata table, whose rows are matched by ritualUID. Reads
 * come either as a one-time list or as an observed LiveData. Writes are suspend functions: one
 * inserts a whole row, replacing any row it conflicts with, and the others are UPDATE or DELETE
 * statements filtered by uid.
 */
package com.q61.vb

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface RitDAO {

    /**
     * Not suspend and not LiveData, so it returns a snapshot on the calling thread. Room throws if
     * this runs on the main thread unless main-thread queries are allowed.
     */
    @Query("SELECT * FROM ritualsdata")
    fun getRitualsAll() : List<DataRituals>

    /**
     * Room re-emits this LiveData whenever the rituals table changes. time is a String, so rows
     * sort as text.
     */
    @Query("SELECT * FROM ritualsdata ORDER BY time ASC")
    fun getRituals() : LiveData<List<DataRituals>>

    /**
     * With REPLACE, a row that clashes on a unique or primary key is deleted and the new one is
     * stored in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRitual(rituals: DataRituals)

    /**
     * Some parameter names differ from the columns they set: ritGoal goes to completedState, count
     * to completedCount and ritualDescription to description. If no row matches uid, nothing
     * changes and no error is raised.
     */
    @Query("UPDATE ritualsdata SET goalName = :goalName, goalTimeline = :goalTimeline,imagePath = :imagePath, ritualName= :ritualName, description = :ritualDescription, days=:days, goalUID=:goalUID, completed=:completed, completedState=:ritGoal, cat = :cat, time = :time, type = :type, completedCount = :count WHERE ritualUID = :uid")
    suspend fun updateRitual(goalName: String, goalTimeline: String, imagePath: String, ritualName: String, ritualDescription: String, days: String, goalUID: String, completed: String, ritGoal: String, cat: String, time: String, type: Int, count: Int, uid: String)

    @Query("UPDATE ritualsdata SET imagePath = :image WHERE ritualUID = :uid")
    suspend fun updateRitualImage(image: String, uid: String)

    @Query("UPDATE ritualsdata SET description = :sd WHERE ritualUID = :uid")
    suspend fun updateRitualDesc(sd: String, uid: String)

    /**
     * Sets the completion date and completedCount in one statement, so the two columns are never
     * left half-updated.
     */
    @Query("UPDATE ritualsdata SET completed = :date, completedCount = :c WHERE ritualUID = :uid")
    suspend fun updateRitualStateChange(date: String, c: Int, uid: String)

    @Query("UPDATE ritualsdata SET ritualName = :gn WHERE ritualUID = :uid")
    suspend fun updateRitualName(gn: String, uid: String)

    @Query("UPDATE ritualsdata SET type = :t WHERE ritualUID = :uid")
    suspend fun updateRitualType(t: Int, uid: String)

    /**
     * Removes every row with this uid; an unknown uid deletes nothing.
     */
    @Query("DELETE FROM ritualsdata WHERE ritualUID = :uid")
    suspend fun deleteRitualAll(uid: String)
}
