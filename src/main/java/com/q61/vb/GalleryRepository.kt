/*
 * Passes gallery reads and writes straight to GalleryDAO: allGallery is one LiveData fetched at
 * construction, getGalByGoal returns a plain list on the calling thread, and each write is a
 * suspend call.
 */
package com.q61.vb

import androidx.lifecycle.LiveData

import com.q61.vb.GoalGal.GalleryDAO

class GalleryRepository(private val galleryDao: GalleryDAO) {
    val allGallery: LiveData<List<GalleryData>> = galleryDao.getGallery()

    fun getGalByGoal(uid: String): List<GalleryData> {
        return galleryDao.getGalByGoal(uid)
    }

    suspend fun insertGallery(data: GalleryData) {
        galleryDao.insertGallery(data)
    }

    suspend fun updateGalleryImage(image: String, uid: String) {
        galleryDao.updateGalleryImage(image, uid)
    }

    suspend fun deleteGalleryAll(uid: String) {
        galleryDao.deleteGalleryAll(uid)
    }

    suspend  fun deleteGalByGoal(uid: String){
        galleryDao.deleteGalByGoal(uid)
    }

}
