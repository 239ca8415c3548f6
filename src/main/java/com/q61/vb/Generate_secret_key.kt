package com.q61.vb

import java.security.Key
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Derive the AES key that wraps the database key from a passcode and salt with PBKDF2
 * @param passcode The passcode
 * @param salt The salt stored with the wrapped key
 * @return A 256-bit AES key
 */
fun generateSecretKey(passcode: CharArray, salt: ByteArray): Key {
    val spec = PBEKeySpec(passcode, salt, 10000, 256)
    val keyBytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).encoded
    return SecretKeySpec(keyBytes, "AES")
}
