package com.q61.vb

import android.content.Context
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec

/**
 * Get the database passphrase for a passcode. The first call makes a random key, wraps it with
 * the passcode and saves it as the Storable; later calls unwrap that Storable, so the same
 * passcode gives the same passphrase and any other passcode throws in getRawByteKey.
 * @param passcode The passcode the key is wrapped with
 * @param context The context used for SharedPreferences
 * @return The raw key as hex characters
 */
@Synchronized
fun getCharKey(passcode: CharArray, context: Context): CharArray {
    val storable = getStorable(context)
        ?: toStorable(generateRandomKey(), passcode).also { saveToPrefs(context, it) }
    return getRawByteKey(passcode, storable).toHex().toCharArray()
}

/**
 * Encrypt a raw key with the given passcode, the reverse of getRawByteKey
 * @param rawKey The raw byte data of the key
 * @param passcode The passcode for encryption
 * @return The ciphertext and IV and salt used, in Base64
 */
private fun toStorable(rawKey: ByteArray, passcode: CharArray): Storable {
    val random = SecureRandom()
    val salt = ByteArray(32).also { random.nextBytes(it) }
    val iv = ByteArray(12).also { random.nextBytes(it) }

    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
    cipher.init(Cipher.ENCRYPT_MODE, generateSecretKey(passcode, salt), IvParameterSpec(iv))
    val encoder = Base64.getEncoder()
    return Storable(
        encoder.encodeToString(iv),
        encoder.encodeToString(cipher.doFinal(rawKey)),
        encoder.encodeToString(salt)
    )
}
