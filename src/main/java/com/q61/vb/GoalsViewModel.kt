/*
 * Gives screens access to goal records held in a Room database, with every call passed on to a
 * GoalsRepository built in init. Reads return LiveData from the repository, and writes run as
 * coroutines in viewModelScope, so the screen's thread is not blocked and unfinished writes are
 * cancelled when the ViewModel is cleared.
 */
package com.q61.vb

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class GoalsViewModel(application: Application) : AndroidViewModel(application) {


    /**
     * Assigned once in init, before any method can be called.
     */
    private val repository : GoalsRepository
    val allGoals : LiveData<List<GoalsData>>
    /**
     * The database is opened with the Application, not an Activity. allGoals is fetched once, so
     * every reader gets the same LiveData.
     */
    init{
        val dao = GoalsRoomDB.getDatabase(application).goalDao()
        repository  = GoalsRepository(dao)
        allGoals = repository.allGoals
    }

    /**
     * Returns the launched Job at once, so the row may not be stored yet when this returns.
     */
    fun insert(goalsData: GoalsData) = viewModelScope.launch {
        repository.insert(goalsData)
    }
    /**
     * Each call asks the repository for a type-filtered LiveData rather than reusing allGoals.
     */
    fun getAllGoals(type:String) : LiveData<List<GoalsData>> {
        return repository.getAllGoals(type)
    }
    fun getAllAch(type:String) : LiveData<List<GoalsData>> {
        return repository.getAllAch(type)
    }
    fun updateName(gn : String, uid : String)= viewModelScope.launch {
        repository.updateName(gn, uid)
    }
    fun updateWhy(gw : String, uid : String)= viewModelScope.launch {
        repository.updateWhy(gw, uid)
    }
    fun updateDescription(gd : String, uid : String)= viewModelScope.launch {
        repository.updateDescription(gd, uid)
    }
    fun updateImage(image : String, uid : String)= viewModelScope.launch {
        repository.updateImage(image, uid)
    }
    fun updateGoalPos(p: Int, uid : String) = viewModelScope.launch {
        repository.updateGoalPos(p, uid)
    }
    fun updateGoalCat(c:String, uid:String) = viewModelScope.launch {
        repository.updateGoalCat(c, uid)
    }
    fun updateGoalTimeline(t: Int, uid: String) = viewModelScope.launch {
        repository.updateGoalTimeline(t, uid)
    }
    /**
     * Both values go to the repository in the order given for the same uid.
     */
    fun updateAchievement(d: String, t: String, uid: String) = viewModelScope.launch {
        repository.updateAchievement(d, t, uid)
    }
    /**
     * The caller may join or cancel the returned Job.
     */
    fun deleteGoal(uid: String) = viewModelScope.launch {
        repository.deleteGoal(uid)
    }
}
