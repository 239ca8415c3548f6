/*
 * Passes motivation reads and writes straight through to MotivationDAO. Each write is a suspend
 * function, so callers must run it from a coroutine.
 */
package com.q61.vb

import androidx.lifecycle.LiveData

class MotivationRepository(private val motivationDao: MotivationDAO) {

    /**
     * Obtained once when the repository is built, so every reader shares the same LiveData.
     */
    val allMotivation: LiveData<List<DataMotivation>> = motivationDao.getMotivation()

    /**
     * Unlike allMotivation, this getter calls the DAO again on every access and returns a plain
     * list synchronously.
     */
    val motAll: List<DataMotivation>
        get() = motivationDao.getMotAll()


    suspend fun insertMotivation(motivationData: DataMotivation) {
        motivationDao.insertMotivation(motivationData)
    }

    suspend fun updateMotivationName(sn: String,uid: String) {
        motivationDao.updateMotivationName(sn,uid)
    }

    suspend fun updateMotivationDesc(sd : String, uid: String) {
        motivationDao.updateMotivationDesc(sd,uid)
    }

    suspend fun updateMotivationImage(image: String, uid: String) {
        motivationDao.updateMotivationImage(image, uid)
    }

    suspend fun updateMotivation(image: String, title: String, cat : String, uid: String) {
        motivationDao.updateMotivation(image,title, cat, uid)
    }

    suspend fun updateMotivationType(t: Int, uid: String) {
        motivationDao.updateMotivationType(t, uid)
    }


    suspend fun deleteMotivationAll(uid: String) {
        motivationDao.deleteMotivationAll(uid)
    }


}
