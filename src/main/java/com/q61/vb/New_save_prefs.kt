/*
 * Creates a random 50-character alphanumeric uid, stores it as "key" in "nnq", and sets "userType"
 * to 1 in "database", which are the values getKeyNew and getTypeNew read.
 */
package com.q61.vb

import android.content.Context
import android.util.Log
import org.apache.commons.lang3.RandomStringUtils

fun saveToPrefsNew(context: Context) {
    var uid = generateNewStringMatter()

    val sharedprefs = context.getSharedPreferences(
        "nnq",
        Context.MODE_PRIVATE
    )
    val databasePrefs = context.getSharedPreferences(
        "database",
        Context.MODE_PRIVATE
    )
    // Each call replaces the earlier key; apply() updates memory at once, so an immediate read
    // sees the new value.
    sharedprefs.edit().putString("key", uid).apply()
    databasePrefs.edit().putInt("userType", 1).apply()

}

fun generateNewStringMatter(): String {
    val randomString = RandomStringUtils.randomAlphanumeric(50)
    Log.i("GNS2", randomString)
    return randomString
}
