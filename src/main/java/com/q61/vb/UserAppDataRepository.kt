/*
 * Gives callers one access point to the DAO. Each suspend method passes its arguments straight to
 * the DAO method of the same name, and the observable table contents are exposed as a property.
 * deleteAll has no wrapper here.
 */
package com.q61.vb

import androidx.lifecycle.LiveData

class UserAppDataRepository(private val userAppDataDAO: UserAppDataDAO) {

    /**
     * Read once at construction, this single LiveData keeps updating after each later write, so it
     * never needs to be fetched again.
     */
    val getAppData: LiveData<List<UserAppData>> = userAppDataDAO.getAppData()

    suspend fun insert(user : UserAppData) {
        userAppDataDAO.insert(user)
    }

    suspend fun updateVBType(type: Int) {
        userAppDataDAO.updateVBType(type)
    }

    suspend fun updateShowBG(bg: Int) {
        userAppDataDAO.updateShowBG(bg)
    }

    suspend fun updateTheme(theme: Int) {
        userAppDataDAO.updateTheme(theme)
    }

    suspend fun updateImage(image: String) {
        userAppDataDAO.updateImage(image)
    }

    suspend fun updateAllColors(color1: Int, color2: Int, color3: Int, color4: Int, color5: Int, theme: Int) {
        userAppDataDAO.updateAllColors(color1, color2, color3, color4, color5, theme)
    }

    suspend fun updateColor1(color: Int) {
        userAppDataDAO.updateColor1(color)
    }

    suspend fun updateColor2(color: Int) {
        userAppDataDAO.updateColor2(color)
    }

    suspend fun updateColor3(color: Int) {
        userAppDataDAO.updateColor3(color)
    }

    suspend fun updateColor4(color: Int) {
        userAppDataDAO.updateColor4(color)
    }

    suspend fun updateColor5(color: Int) {
        userAppDataDAO.updateColor5(color)
    }

    suspend fun updateAgreement(accept: String) {
        userAppDataDAO.updateAgreement(accept)
    }
}
