/*
 * Reads, inserts, deletes and updates rows of the Room steps table. getStepsAll returns a one-off
 * snapshot, while getSteps returns LiveData that Room refreshes after writes made through the
 * other methods. The suspend methods must be called from a coroutine. Methods keyed by stepUID
 * change one step, and those keyed by goalUID change every step of that goal.
 */
package com.q61.vb

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface StepsDAO {

    /**
     * This call is blocking and not suspend, so Room rejects it on the main thread unless the
     * database allows main-thread queries. DISTINCT only drops rows that are equal in every
     * column.
     */
    @Query("SELECT DISTINCT * FROM steps")
    fun getStepsAll(): List<DataSteps>

    /**
     * Room's LiveData re-runs this query whenever the steps table changes. It returns every step:
     * the screens pick steps by goalUID, type, routine and completed themselves. The goals table
     * lives in the goals database, which a query here cannot join.
     */
    @Query("SELECT DISTINCT * FROM steps ORDER BY stepPlannerPos")
    fun getSteps(): LiveData<List<DataSteps>>

    /**
     * On a key clash the old row is removed and this one is stored in its place, so inserting a
     * step with an existing key overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSteps(steps: DataSteps)

    @Query("DELETE FROM steps WHERE stepUID = :uid")
    suspend fun deleteStep(uid: String)

    @Query("DELETE FROM steps WHERE goalUID = :uid")
    suspend fun deleteStepByGoal(uid: String)

    /**
     * Marks every step of the goal with the same completed value; the date comes first and the
     * goal UID second.
     */
    @Query("UPDATE steps SET completed = :date WHERE goalUID = :uid")
    suspend fun updateStepComplete(date: String, uid: String)

    @Query("UPDATE steps SET completed = :date WHERE stepUID = :uid")
    suspend fun updateStepStateChange(date: String, uid: String)

    /**
     * Stores one less than the count passed, so c = 3 leaves routineCount at 2, and completed is
     * set in the same statement.
     */
    @Query("UPDATE steps SET routineCount = :c - 1, completed = :date WHERE stepUID = :uid")
    suspend fun updateRoutineStateChange(date: String, c: Int, uid: String)

    @Query("UPDATE steps SET routineCount = :r WHERE goalUID = :uid")
    suspend fun updateRoutineComplete(r: Int, uid: String)


    @Query("UPDATE steps SET stepName = :gn WHERE stepUID = :uid")
    suspend fun updateStepName(gn: String, uid: String)

    @Query("UPDATE steps SET stepDescription = :sd WHERE stepUID = :uid")
    suspend fun updateStepDesc(sd: String, uid: String)

    @Query("UPDATE steps SET stepName = :name, stepDescription = :note WHERE stepUID = :uid")
    suspend fun updateStepInfo(name: String, note: String, uid: String)

    @Query("UPDATE steps SET imagePath = :image WHERE stepUID = :uid")
    suspend fun updateStepImage(image: String, uid: String)

    /**
     * Points every step of the goal at the goal's new image.
     */
    @Query("UPDATE steps SET imagePath = :image WHERE goalUID = :uid")
    suspend fun changeGoalImage(image: String, uid: String)

    /**
     * pos, stepPlannerPos and stepDailyPos are separate orderings, and getSteps sorts only by
     * stepPlannerPos.
     */
    @Query("UPDATE steps SET pos = :o WHERE stepUID = :uid")
    suspend fun updateStepPos(o: Int, uid: String)

    @Query("UPDATE steps SET stepPlannerPos = :o WHERE stepUID = :uid")
    suspend fun updateStepPlanPos(o: Int, uid: String)


    @Query("UPDATE steps SET stepDailyPos = :o WHERE stepUID = :uid")
    suspend fun updateStepDailyPos(o: Int, uid: String)


    @Query("UPDATE steps SET cat = :c WHERE stepUID = :uid")
    suspend fun updateStepCat(c: String, uid: String)

    @Query("UPDATE steps SET type = :t WHERE stepUID = :uid")
    suspend fun updateStepType(t: Int, uid: String)

    /**
     * Overwrites every listed column of the row found by uid, including stepUID, so passing a
     * stepUID other than uid gives the step a new key. planpos, dailypos and routine fill
     * stepPlannerPos, stepDailyPos and routineCount.
     */
    @Query("UPDATE steps SET goalName = :goalName, goalTimeline = :goalTimeline, imagePath = :imagePath, stepName = :stepName, stepDescription = :stepDescription, days = :days, goalUID = :goalUID, completed = :completed, stepUID = :stepUID, cat = :cat, type = :type, count = :count, pos = :pos, stepPlannerPos = :planpos, stepDailyPos = :dailypos, routineCount = :routine WHERE stepUID = :uid")
    suspend fun updateSteps(goalName: String, goalTimeline: Int, imagePath: String, stepName: String, stepDescription: String, days: String, goalUID: String, completed: String, stepUID: String, cat: String, type: Int, count: Int, pos: Int, planpos: Int, dailypos: Int, routine: Int, uid: String)

}
