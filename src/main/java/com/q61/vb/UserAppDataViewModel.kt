/*
 * Opens the Room database while the view model is built, wraps its DAO in a repository, and
 * publishes the repository's LiveData list for the UI to observe. Each insert or update method
 * starts a coroutine in viewModelScope that hands its arguments straight to the matching
 * repository method. Each returns that coroutine's Job, and unfinished work is cancelled when the
 * view model is cleared.
 */
package com.q61.vb

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class UserAppDataViewModel (application: Application) : AndroidViewModel(application) {
    private val repository: UserAppDataRepository
    // LiveData gives us updated app data when it changes.
    val allGetter: LiveData<List<UserAppData>>
    init {
        Log.i("EncryptCheck0", "2")
        val userAppDataDAO = UserAppDataRoomDB.getDatabase(application, viewModelScope).userAppDataDAO()
        repository = UserAppDataRepository(userAppDataDAO)
        // Must run after the repository is assigned, since it reads from it; as a val it is set
        // once here.
        allGetter = repository.getAppData
    }
    fun insert(appData: UserAppData) = viewModelScope.launch {
        repository.insert(appData)
    }
    fun updateVBType(type: Int) = viewModelScope.launch {
        repository.updateVBType(type)
    }
    fun updateShowBG(bg: Int) = viewModelScope.launch{
        repository.updateShowBG(bg)
    }
    fun updateImage (image: String) = viewModelScope.launch {
        repository.updateImage(image)
    }
    fun updateColor1 (color: Int) = viewModelScope.launch {
        repository.updateColor1(color)
    }
    fun updateColor2 (color: Int) = viewModelScope.launch {
        repository.updateColor2(color)
    }
    fun updateColor3 (color: Int) = viewModelScope.launch {
        repository.updateColor3(color)
    }
    fun updateColor4 (color: Int) = viewModelScope.launch {
        repository.updateColor4(color)
    }
    fun updateColor5 (color: Int) = viewModelScope.launch {
        repository.updateColor5(color)
    }
    fun updateTheme (theme: Int) = viewModelScope.launch{
        repository.updateTheme(theme)
    }
    fun updateAgreement (accept: String) = viewModelScope.launch{
        repository.updateAgreement(accept)
    }

    /**
     * Passes all six values in one repository call instead of six separate launches.
     */
    fun updateAllColors(color1: Int, color2: Int, color3: Int, color4: Int, color5: Int, theme: Int) =
        viewModelScope.launch{
        repository.updateAllColors(color1, color2, color3, color4, color5, theme)
    }
}
