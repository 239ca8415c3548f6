package com.q61.vb

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "user_table")
data class DataUser(
    var joinDate: String,
    @ColumnInfo(name = "profile_image") var profileImage: String,
    @ColumnInfo(name = "profile_name") var profileName: String,
    @ColumnInfo(name = "introD") var goalCount: Int,
    @ColumnInfo(name = "date_purchase") var purDate: Int,
    @ColumnInfo(name = "allow_privacy") var privacy: Int,
    @ColumnInfo(name = "type") var userType: Int,
    @ColumnInfo(name = "instructions") var instructShow: String,
    var bgImage : String,
    @ColumnInfo(name = "intro") var userFlow: Int ) {

    /**
     * Declared outside the constructor, so equals, hashCode, toString and copy ignore id. Not
     * generated: the one user row keeps id 0, which UserDAO2's updates select.
     */
    @PrimaryKey
    var id = 0

}
