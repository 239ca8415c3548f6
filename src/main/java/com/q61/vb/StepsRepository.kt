/*
 * Stands between callers and StepsDAO: each suspend method forwards its arguments unchanged to the
 * DAO method of the same name, with no logic, caching or threading of its own. allSteps is taken
 * from getSteps once, when the repository is built, so every caller shares that one LiveData
 * object.
 */
package com.q61.vb

import androidx.lifecycle.LiveData

class StepsRepository(private val stepsDao: StepsDAO) {

    /**
     * Read once at construction; later calls to the update methods do not replace this object.
     */
    val allSteps: LiveData<List<DataSteps>> = stepsDao.getSteps()

    suspend fun insertSteps(stepsData: DataSteps) {
        stepsDao.insertSteps(stepsData)
    }

    /**
     * Values go on to the DAO by position, so the order here must match updateSteps in StepsDAO;
     * swapping two String parameters still compiles but sends each value to the other's place.
     */
    suspend fun updateSteps(
        goalName: String,
        goalTimeline: Int,
        imagePath: String,
        stepName: String,
        stepDescription: String,
        days: String,
        goalUID: String,
        completed: String,
        stepUID: String,
        cat: String,
        type: Int,
        count: Int,
        pos: Int,
        planpos: Int,
        dailypos: Int,
        routine: Int,
        uid: String
    ) {
        stepsDao.updateSteps(
            goalName,
            goalTimeline,
            imagePath,
            stepName,
            stepDescription,
            days,
            goalUID,
            completed,
            stepUID,
            cat,
            type,
            count,
            pos,
            planpos,
            dailypos,
            routine,
            uid
        )
    }

    suspend fun updateStepName(sn: String, uid: String) {
        stepsDao.updateStepName(sn, uid)
    }

    suspend fun updateStepDesc(sd: String, uid: String) {
        stepsDao.updateStepDesc(sd, uid)
    }

    suspend fun updateStepInfo(name: String, note: String, uid: String) {
        stepsDao.updateStepInfo(name, note, uid)
    }

    suspend fun updateStepImage(image: String, uid: String) {
        stepsDao.updateStepImage(image, uid)
    }

    suspend fun changeGoalImage(image: String, uid: String) {
        stepsDao.changeGoalImage(image, uid)
    }

    /**
     * The steps adapter calls this with either the current formatted date or "incomplete", and its
     * binding treats any value other than "incomplete" as done.
     */
    suspend fun updateStepStateChange(d: String, uid: String) {
        stepsDao.updateStepStateChange(d, uid)
    }

    suspend fun updateStepComplete(d: String, uid: String) {
        stepsDao.updateStepComplete(d, uid)
    }

    suspend fun updateRoutineComplete(r: Int, uid: String) {
        stepsDao.updateRoutineComplete(r, uid)
    }

    suspend fun updateRoutineStateChange(d: String, c: Int, uid: String) {
        stepsDao.updateRoutineStateChange(d, c, uid)
    }

    suspend fun updateStepType(t: Int, uid: String) {
        stepsDao.updateStepType(t, uid)
    }

    suspend fun updateStepCat(c: String, uid: String) {
        stepsDao.updateStepCat(c, uid)
    }

    /**
     * The steps adapter calls this with a step's index in its list after a drag.
     */
    suspend fun updateStepPos(pos: Int, uid: String) {
        stepsDao.updateStepPos(pos, uid)
    }

    suspend fun updateStepPlanPos(pos: Int, uid: String) {
        stepsDao.updateStepPlanPos(pos, uid)
    }

    suspend fun updateStepDailyPos(pos: Int, uid: String) {
        stepsDao.updateStepDailyPos(pos, uid)
    }

    suspend fun deleteStep(uid: String) {
        stepsDao.deleteStep(uid)
    }

    suspend fun deleteStepByGoal(uid: String) {
        stepsDao.deleteStepByGoal(uid)
    }
}
