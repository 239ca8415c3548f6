/*
 * Returns a fresh 32-byte random key, using the platform's strong SecureRandom from API 26 onward
 * and the default one below it.
 */
package com.q61.vb

import android.os.Build
import java.security.SecureRandom

fun generateRandomKey(): ByteArray {
    val random = ByteArray(32)

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        SecureRandom.getInstanceStrong().nextBytes(random)
    else
        SecureRandom().nextBytes(random)

    return random
}
