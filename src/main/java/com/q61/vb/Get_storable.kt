package com.q61.vb

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

/**
 * Load a storable from SharedPreferences
 * @param context The context used for SharedPreferences
 * @return The Storable loaded from disk or null if not existing or not valid
 */
fun getStorable(context: Context): Storable? {
    // Get shared preferences
    val prefs = context.getSharedPreferences("database", 0)
    // Get json string of Storable
    val storableJson = prefs.getString("key", null)
    // Return null if storableJson is not present
    if (storableJson.isNullOrBlank()) {
        // A blank string is treated the same as a missing entry.
        return null
    }
    // Only malformed JSON is caught; well-formed JSON without some fields still returns a
    // Storable.
    return try {
        // Get Storable from json
        Gson().fromJson(storableJson, object : TypeToken<Storable>() {}.type)
    } catch (exception: JsonSyntaxException) {
        // If Storable isn't valid return null
        null
    }
}
