/*
 * Converts a Storable to JSON with Gson and stores it under one fixed key, replacing any earlier
 * saved value.
 */
package com.q61.vb

import android.content.Context

import com.google.gson.Gson

fun saveToPrefs(context: Context,storable: Storable){
    val myPrefs = context.getSharedPreferences("database", Context.MODE_PRIVATE)
    val prefsEditor = myPrefs.edit()
    val gson =Gson()
    val json =gson.toJson(storable)
    prefsEditor.putString("key",json).apply()
}
