/*
 * Groups iv, key and salt strings into one value with data-class equality.
 */
package com.q61.vb

data class Storable(
    val iv: String,
    val key: String,
    val salt: String
)
