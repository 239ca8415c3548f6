/*
 * Holds the motivation data for the UI, surviving configuration changes. The init block builds a
 * MotivationRepository over the DAO from MotivationRoomDB and publishes its allMotivation
 * LiveData. Each write method starts a coroutine in viewModelScope that passes its arguments to
 * the matching repository call.
 */
package com.q61.vb

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MotivationViewModel(application: Application) : AndroidViewModel(application) {
    private val repository : MotivationRepository
    val allMotivation : LiveData<List<DataMotivation>>

    /**
     * The repository must be built before allMotivation, because allMotivation is read from it.
     */
    init {
        val motivationDao = MotivationRoomDB.getDatabase(application).motivationDao()
        repository = MotivationRepository(motivationDao)
        allMotivation = repository.allMotivation
    }

    /**
     * The returned Job is not awaited, so the insert may still be running when this returns; a
     * caller that needs it finished must join the Job.
     */
    fun insertMotivation(motivationData: DataMotivation) = viewModelScope.launch {
        repository.insertMotivation(motivationData)
    }

    fun updateMotivationName(sn: String, uid: String) = viewModelScope.launch {
        repository.updateMotivationName(sn, uid)
    }

    fun updateMotivationDesc(sd: String, uid: String) = viewModelScope.launch {
        repository.updateMotivationDesc(sd, uid)
    }

    fun updateMotivationImage(image: String, uid: String) = viewModelScope.launch {
        repository.updateMotivationImage(image, uid)
    }

    fun updateMotivation(image: String, title: String, cat: String, uid: String) = viewModelScope.launch {
        repository.updateMotivation(image, title, cat, uid)
    }

    fun updateMotivationType(t: Int, uid: String) = viewModelScope.launch {
        repository.updateMotivationType(t, uid)
    }

    fun deleteMotivationAll(uid: String) = viewModelScope.launch {
        repository.deleteMotivationAll(uid)
    }

    /**
     * Unlike the write methods, this reads repository.motAll on the calling thread with no
     * coroutine.
     */
    fun getMotAll() : List<DataMotivation> {
        return repository.motAll
    }
}
