/*
 * Gives screens access to stored rituals. On construction it takes the ritual DAO from the Room
 * database, wraps it in a repository and fetches one observable list of all rituals. Every write
 * method starts the matching repository call in a coroutine tied to this ViewModel's lifetime and
 * returns its Job.
 */
package com.q61.vb

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RitualsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Assigned only in init, and every write method goes through it.
     */
    private val repository: RitualsRepository
    val allRituals: LiveData<List<DataRituals>>

    init {
        val dao = RitualsRoomDB.getDatabase(application).ritualDao()
        repository = RitualsRepository(dao)
        // Fetched once here, so all observers share this single LiveData; it has to come after the
        // repository assignment above.
        allRituals = repository.getAllRituals()
    }

    fun insertRituals(ritualsData: DataRituals): Job {
        // viewModelScope cancels the work when the ViewModel is cleared; the returned Job lets a
        // caller wait for it or cancel it.
        return viewModelScope.launch {
            repository.insertRituals(ritualsData)
        }
    }

    fun updateRitualName(sn: String, uid: String): Job {
        return viewModelScope.launch {
            repository.updateRitualName(sn, uid)
        }
    }

    /**
     * Arguments are forwarded by position in this same order, and many are Strings, so two swapped
     * values still compile.
     */
    fun updateRitual(
        goalName: String,
        goalTimeline: String,
        imagePath: String,
        ritualName: String,
        ritualDescription: String,
        days: String,
        goalUID: String,
        completed: String,
        ritGoal: String,
        cat: String,
        time: String,
        type: Int,
        count: Int,
        uid: String
    ): Job {
        return viewModelScope.launch {
            repository.updateRitual(
                goalName,
                goalTimeline,
                imagePath,
                ritualName,
                ritualDescription,
                days,
                goalUID,
                completed,
                ritGoal,
                cat,
                time,
                type,
                count,
                uid
            )
        }
    }

    fun updateRitualDesc(sd: String, uid: String): Job {
        return viewModelScope.launch {
            repository.updateRitualDesc(sd, uid)
        }
    }

    fun updateRitualImage(image: String, uid: String): Job {
        return viewModelScope.launch {
            repository.updateRitualImage(image, uid)
        }
    }

    fun updateRitualStateChange(d: String, c: Int, uid: String): Job {
        return viewModelScope.launch {
            repository.updateRitualStateChange(d, c, uid)
        }
    }

    fun updateRitualType(t: Int, uid: String): Job {
        return viewModelScope.launch {
            repository.updateRitualType(t, uid)
        }
    }

    /**
     * Like the other writes, this returns at once, and the deletion runs later in the coroutine.
     */
    fun deleteRitualAll(uid: String): Job {
        return viewModelScope.launch {
            repository.deleteRitualAll(uid)
        }
    }
}
