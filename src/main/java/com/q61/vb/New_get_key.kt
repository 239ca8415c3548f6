/*
 * Reads the "key" string from the private "nnq" preferences and returns null when it is missing or
 * blank.
 */
package com.q61.vb

import android.content.Context

fun getKeyNew(context: Context): String? {
    val sharedPreferences = context.getSharedPreferences("nnq", Context.MODE_PRIVATE)
    val key = sharedPreferences.getString("key", null)
    return if (key.isNullOrBlank()) {
        null
    } else {
        key
    }
}
