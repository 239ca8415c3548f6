/*
 * Reads "userType" from the "database" preferences; the default 0 and a stored 0 both return null.
 */
package com.q61.vb

import android.content.Context

fun getTypeNew(context: Context): Int? {
    val sharedPreferences = context.getSharedPreferences("database", Context.MODE_PRIVATE)
    val userType = sharedPreferences.getInt("userType", 0)
    return if (userType == 0) {
        null
    } else {
        userType
    }
}
