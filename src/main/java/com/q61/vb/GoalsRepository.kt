package com.q61.vb

import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData

/**
 * Pass-through over GoalsDAO. Every update and delete here matches rows by goalUID, not by the
 * generated id.
 */
class GoalsRepository(private val goalsDao: GoalsDAO) {

    // observed LiveData will notify the observer when the data has changed.
    val allGoals : LiveData<List<GoalsData>> = goalsDao.getGoals()


    fun getAllGoals(type : String):LiveData<List<GoalsData>>{
        return goalsDao.getAllGoals(type)
    }

    fun getAllAch(type : String):LiveData<List<GoalsData>>{
        return goalsDao.getAllAch(type)
    }

    /**
     * Returns a plain list, not LiveData, so callers get a single snapshot and no later change
     * notices.
     */
    fun getGoals(type : String): List<GoalsData> {
        return goalsDao.getGoals(type)
    }

    fun getAch(type : String): List<GoalsData> {
        return goalsDao.getAch(type)
    }

    // By default Room runs suspend queries off the main thread, therefore, we don't need to
    // implement anything else to ensure we're not doing long running database work
    // off the main thread.
    @WorkerThread
    suspend fun insert(goalsData: GoalsData) {
        goalsDao.insert(goalsData)
    }

    @WorkerThread
    suspend fun updateName(gn : String,uid : String) {
        goalsDao.updateName(gn = gn,uid = uid)
    }

    @WorkerThread
    suspend fun updateWhy(gw : String,uid : String) {
        goalsDao.updateWhy(gw = gw,uid = uid)
    }

    @WorkerThread
    suspend fun updateDescription(gd : String,uid : String) {
        goalsDao.updateDescription(gd = gd,uid = uid)
    }

    @WorkerThread
    suspend fun updateImage(image : String,uid : String) {
        goalsDao.updateImage(image = image,uid = uid)
    }
    /**
     * The new position is written only to the row with this goalUID; other rows keep their pos
     * values.
     */
    @WorkerThread
    suspend fun updateGoalPos(p : Int,uid : String) {
        goalsDao.updateGoalPos(p = p,uid = uid)
    }

    @WorkerThread
    suspend fun updateGoalCat(c : String,uid : String) {
        goalsDao.updateGoalCat(c = c,uid = uid)
    }

    @WorkerThread
    suspend fun updateGoalTimeline(t : Int,uid : String) {
        goalsDao.updateGoalTimeline(t = t,uid = uid)
    }

    @WorkerThread
    suspend fun deleteGoal(uid : String){
        goalsDao.deleteGoal(uid)
    }

    /**
     * Writes the completed date and the new type together in one DAO call for the given goalUID.
     */
    @WorkerThread
    suspend fun updateAchievement(d : String,t: String,uid : String) {
        goalsDao.updateAchievement(d = d,t = t,uid = uid)
    }

}
