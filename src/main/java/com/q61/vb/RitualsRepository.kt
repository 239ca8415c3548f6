/*
 * Passes ritual reads and writes straight through to RitDAO. The rituals LiveData is fetched from
 * the DAO once, when the repository is built, and that same object is handed to every caller. Each
 * write is a suspend function that forwards its arguments unchanged, so callers need a coroutine.
 */
package com.q61.vb

import androidx.lifecycle.LiveData

class RitualsRepository(private val ritualsDao: RitDAO) {

    private val allRituals : LiveData<List<DataRituals>> = ritualsDao.getRituals()

    fun getAllRituals(): LiveData<List<DataRituals>> {
        return allRituals
    }

    suspend fun insertRituals(ritualsData: DataRituals){
        ritualsDao.insertRitual(ritualsData)
    }

    suspend fun updateRitualName(sn: String, uid: String){
        ritualsDao.updateRitualName(sn, uid)
    }

    /**
     * Arguments reach the DAO in the order they arrive, with uid last to pick the row. Swapping
     * two String parameters would still compile but would write the wrong columns.
     */
    suspend fun updateRitual(goalName : String, goalTimeline : String, imagePath : String, ritualName : String,
        ritualDescription : String, days : String, goalUID : String, completed : String, ritGoal : String, cat: String, time: String, type: Int, count: Int, uid: String){
        ritualsDao.updateRitual(goalName, goalTimeline, imagePath, ritualName, ritualDescription,
            days, goalUID, completed, ritGoal, cat, time, type, count, uid)
    }

    suspend fun updateRitualDesc(sd: String, uid: String){
        ritualsDao.updateRitualDesc(sd, uid)
    }

    suspend fun updateRitualImage(image: String, uid: String){
        ritualsDao.updateRitualImage(image, uid)
    }

    suspend fun updateRitualStateChange(d: String, c: Int, uid: String){
        ritualsDao.updateRitualStateChange(d, c, uid)
    }

    suspend fun updateRitualType(t: Int, uid: String){
        ritualsDao.updateRitualType(t, uid)
    }

    suspend fun deleteRitualAll(uid: String){
        ritualsDao.deleteRitualAll(uid)
    }




}
