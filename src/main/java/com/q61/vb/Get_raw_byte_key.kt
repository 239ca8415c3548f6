package com.q61.vb

import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.Key
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import java.util.Base64
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec

/**
 * Decrypt a ciphertext key with the given passcode
 * @param passcode The passcode for decryption
 * @param storable The ciphertext and IV and salt used
 * @return The raw byte data of the key
 */
@Throws(
    InvalidAlgorithmParameterException::class,
    InvalidKeyException::class,
    NoSuchAlgorithmException::class,
    InvalidKeySpecException::class,
    BadPaddingException::class,
    IllegalBlockSizeException::class,
    NoSuchPaddingException::class
)
fun getRawByteKey(passcode: CharArray, storable: Storable): ByteArray {
    // Get the ciphertext key, IV, and salt from storable
    val ciphertext = storable.key
    val iv = storable.iv
    val salt = storable.salt

    // Malformed Base64 throws IllegalArgumentException, which is not among the declared
    // exceptions.
    val wrappedKey = Base64.getDecoder().decode(ciphertext)
    val wrappedKeyIV = Base64.getDecoder().decode(iv)
    val wrappedKeySalt = Base64.getDecoder().decode(salt) // Salt

    // The salt must be the one used when the key was wrapped; any other salt or passcode derives a
    // different AES key.
    val wrappingAESKey: Key = generateSecretKey(passcode, wrappedKeySalt)

    // Decryption of the main ecnryption key
    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
    val ivSpec = IvParameterSpec(wrappedKeyIV)
    cipher.init(Cipher.DECRYPT_MODE, wrappingAESKey, ivSpec)
    // GCM checks the authentication tag here: a wrong passcode or altered ciphertext throws
    // AEADBadTagException, a BadPaddingException, and returns no partial data.
    return cipher.doFinal(wrappedKey)
}
