/*
 * Gives the UI access to gallery records through a repository built over the Room database, and
 * launches each write in viewModelScope so it is cancelled when the ViewModel is cleared.
 */
package com.q61.vb

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class GalleryViewModel(application: Application): AndroidViewModel(application){
    private val repository: GalleryRepository
    val allGallery: LiveData<List<GalleryData>>

    init {
        val galleryDao = GalleryRoomDB.getDatabase(application).galleryDao()
        repository = GalleryRepository(galleryDao)
        // The LiveData is read from the repository once, so every observer shares this single
        // instance.
        allGallery = repository.allGallery
    }

    fun insertGallery(galleryData: GalleryData) = viewModelScope.launch{
        repository.insertGallery(galleryData)
    }
    fun updateGalleryImage(image: String, uid: String) = viewModelScope.launch{
        repository.updateGalleryImage(image, uid)
    }

    fun deleteGalleryAll(uid: String) = viewModelScope.launch{
        repository.deleteGalleryAll(uid)
    }

    fun deleteGalByGoal(uid: String) = viewModelScope.launch{
        repository.deleteGalByGoal(uid)
    }
    /**
     * Unlike the writes, this is not launched in a coroutine; it runs on the caller's thread and
     * returns the list directly.
     */
    fun getGalByGoal(uid: String): List<GalleryData>{
        return repository.getGalByGoal(uid)
    }
}
