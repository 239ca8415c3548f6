/*
 * Defines the Room row stored in data_table, with the integer, string and boolean columns that the
 * DAO reads and overwrites.
 */
package com.q61.vb

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "data_table")
data class UserAppData (
    var theme: Int,
    var color1: Int,
    var color2: Int,
    var color3: Int,
    var color4: Int,
    var color5: Int,
    var bg: Int,
    var vbType: Int,
    var itemInt: Int,
    var itemInt1: Int,
    var itemInt2: Int,
    var itemString: String,
    var itemString1: String,
    var itemString2: String,
    var itemString3: String,
    var itemString4: String,
    var itemBoolean: Boolean,
    var itemBoolean1: Boolean,
    var itemBoolean2: Boolean
) {
    /**
     * Room treats 0 as unset and assigns a new key on insert; because the key sits in the class
     * body, data-class equals, copy and toString ignore it.
     */
    @PrimaryKey(autoGenerate = true)
    var id = 0
}
