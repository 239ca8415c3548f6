/*
 * Exposes the user record stored in Room to the UI and forwards each change to UserRepository. The
 * database and repository are built once in init, and each write runs as a coroutine in
 * viewModelScope and returns its Job, so work still running is cancelled when the ViewModel is
 * cleared.
 */
package com.q61.vb

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class UserViewModel(application: Application):AndroidViewModel(application) {

    private val repository: UserRepository

    val allUserInfo: LiveData<List<DataUser>>

    init {
        Log.i("EncryptCheck0", "1")
        // The database builder is given this ViewModel's scope, and the DAO it returns from
        // userDAO2 backs the repository.
        val userDAO = UserRoomDB.getDatabase(application, viewModelScope).userDAO2()
        repository = UserRepository(userDAO)
        // The repository's LiveData is handed on by reference, so observers see Room changes
        // directly.
        allUserInfo = repository.allUserInfo
    }

    /**
     * Returns the launched Job at once; the insert runs in the repository and this call does not
     * wait for it.
     */
    fun insert(user: DataUser) = viewModelScope.launch{
        repository.insert(user)
    }



    fun updateInstruct (x: String) = viewModelScope.launch {
        repository.updateInstruct(x)
    }

    fun updateIntro (flow: Int) = viewModelScope.launch {
        repository.updateIntro(flow)
    }

    fun updateIntroD (flow: Int) = viewModelScope.launch {
        repository.updateIntroD(flow)
    }

    fun updateProfileImage( x: String) = viewModelScope.launch{
        repository.updateProfileImage(x)
    }

    fun updateProfileName(n: String)= viewModelScope.launch{
        repository.updateProfileName(n)
    }

    fun updateUserType(n: Int)= viewModelScope.launch{
        repository.updateUserType(n)
    }

    fun updateDatePurchased(n: Int)= viewModelScope.launch{
        repository.updateDatePurchased(n)
    }

    fun updatePrivacy(n: Int)= viewModelScope.launch{
        repository.updatePrivacy(n)
    }




}
