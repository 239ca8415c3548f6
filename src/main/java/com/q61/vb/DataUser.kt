package com.q61.vb

data class DataUser(
    var joinDate: String,
    var profileImage: String,
    var profileName: String,
    var goalCount: Int,
    var purDate: Int,
    var privacy: Int,
    var userType: Int,
    var instructShow: String,
    var bgImage : String,
    var userFlow: Int ) {

    /**
     * Declared outside the constructor, so equals, hashCode, toString and copy ignore id.
     */
    var id = 0

}
