/*
 * Gives screens read and write access to stored steps and routines through StepsRepository. The
 * init block opens the Room database with the application and viewModelScope, takes its step DAO
 * and builds the repository, whose allSteps LiveData is exposed as it is. Each write method
 * launches one repository call in viewModelScope and returns the Job at once, without waiting, so
 * pending writes are cancelled with the scope when the ViewModel is cleared. updateRoutine pairs a
 * full-row write with alarm rescheduling.
 */
package com.q61.vb

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class StepsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Created once in init from the database's DAO; every read and write below goes through it.
     */
    private val repository: StepsRepository
    /**
     * Same LiveData object the repository holds, assigned once in init, so observers watch the
     * repository's data with nothing in between.
     */
    val allSteps: LiveData<List<DataSteps>>

    init {
        // The ViewModel's own scope is handed to the database factory along with the application.
        val stepsDao = StepsRoomDB.getDatabase(application, viewModelScope).stepDao()
        repository = StepsRepository(stepsDao)
        allSteps = repository.allSteps
    }

    fun insertSteps(stepsData: DataSteps) = viewModelScope.launch {
        repository.insertSteps(stepsData)
    }

    /**
     * Writes a routine's edited name, note, days and time over [old], keeping the rest of the row,
     * cancels its old alarms and schedules the new ones. The scheduler only schedules a routine
     * passed as "incomplete"; the stored completed value is kept as it was.
     */
    fun updateRoutine(old: DataSteps, step: String, note: String, days: String, time: String, routine: Int) {
        // Every unedited column is copied from old, and old.stepUID is passed both as the stepUID
        // argument and as the trailing uid argument.
        updateSteps(old.goalName, old.goalTimeline, old.imagePath, step, note, days, old.goalUID, old.completed,
            old.stepUID, time, old.type, old.count, old.pos, old.planpos, old.dailypos, routine, old.stepUID)
        // Runs right after the write is launched, without waiting for it to finish, and uses the
        // unedited row so the previously scheduled alarms are removed before the new ones are set.
        AlarmSchedulerRoutine.removeAlarmsForReminder(getApplication(), old)
        AlarmSchedulerRoutine.updateAlarmsForReminder(getApplication(), old.copy(stepName = step, stepDescription = note,
            days = days, cat = time, routine = routine, completed = "incomplete"))
    }

    /**
     * Forwards all seventeen values in the same order to the repository in one launched coroutine,
     * so a caller must supply every column, as updateRoutine does from an existing row.
     */
    fun updateSteps(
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
    ) = viewModelScope.launch {
        repository.updateSteps(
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

    /**
     * This and each single-field update below launch one repository call with the given value and
     * uid, and return its Job immediately.
     */
    fun updateStepName(sn: String, uid: String) = viewModelScope.launch {
        repository.updateStepName(sn, uid)
    }

    fun updateStepDesc(sd: String, uid: String) = viewModelScope.launch {
        repository.updateStepDesc(sd, uid)
    }

    fun updateStepInfo(name: String, note: String, uid: String) = viewModelScope.launch {
        repository.updateStepInfo(name, note, uid)
    }

    fun updateStepImage(image: String, uid: String) = viewModelScope.launch {
        repository.updateStepImage(image, uid)
    }

    fun changeGoalImage(image: String, uid: String) = viewModelScope.launch {
        repository.changeGoalImage(image, uid)
    }

    fun updateStepStateChange(d: String, uid: String) = viewModelScope.launch {
        repository.updateStepStateChange(d, uid)
    }

    fun updateStepComplete(d: String, uid: String) = viewModelScope.launch {
        repository.updateStepComplete(d, uid)
    }

    fun updateRoutineComplete(r: Int, uid: String) = viewModelScope.launch {
        repository.updateRoutineComplete(r, uid)
    }

    /**
     * Passes a string and an integer together in one repository call rather than two separate
     * launches.
     */
    fun updateRoutineStateChange(d: String, c: Int, uid: String) = viewModelScope.launch {
        repository.updateRoutineStateChange(d, c, uid)
    }

    fun updateStepType(t: Int, uid: String) = viewModelScope.launch {
        repository.updateStepType(t, uid)
    }

    fun updateStepCat(c: String, uid: String) = viewModelScope.launch {
        repository.updateStepCat(c, uid)
    }

    fun updateStepPos(o: Int, uid: String) = viewModelScope.launch {
        repository.updateStepPos(o, uid)
    }

    fun updateStepPlanPos(o: Int, uid: String) = viewModelScope.launch {
        repository.updateStepPlanPos(o, uid)
    }

    fun updateStepDailyPos(o: Int, uid: String) = viewModelScope.launch {
        repository.updateStepDailyPos(o, uid)
    }

    /**
     * Like the updates, both deletes are launched in viewModelScope and not awaited.
     */
    fun deleteStep(uid: String) = viewModelScope.launch {
        repository.deleteStep(uid)
    }

    fun deleteStepByGoal(uid: String) = viewModelScope.launch {
        repository.deleteStepByGoal(uid)
    }

}
