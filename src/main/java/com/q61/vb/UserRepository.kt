/*
 * Thin wrapper over UserDAO2: each suspend method forwards one write, either an insert or a
 * single-value update, straight to the DAO, so callers must invoke them from a coroutine.
 */
package com.q61.vb

import androidx.lifecycle.LiveData

class UserRepository(private val userDAO: UserDAO2) {

    /**
     * Obtained once when the repository is built; observers get the query's rows through this
     * LiveData rather than by calling the DAO again.
     */
    val allUserInfo: LiveData<List<DataUser>> = userDAO.getUserInfo()

    suspend fun insert(user: DataUser) {
        userDAO.insert(user)
    }

    suspend fun updateInstruct(x: String) {
        userDAO.updateInstruct(x)
    }
    suspend fun updateProfileImage(p: String) {
        userDAO.updateProfileImage(p)
    }
    suspend fun updateProfileName(n: String){
        userDAO.updateProfileName(n)
    }
    suspend fun updateIntro(flow: Int){
        userDAO.updateIntro(flow)
    }
    suspend fun updateIntroD(flow: Int){
        userDAO.updateIntroD(flow)
    }
    suspend fun updateUserType(p: Int){
        userDAO.updateUserType(p)
    }
    suspend fun updateDatePurchased(p: Int){
        userDAO.updateDatePurchased(p)
    }
    suspend fun updatePrivacy(p: Int){
        userDAO.updatePrivacy(p)
    }
}
