/*
 * Turns a byte array into uppercase hexadecimal, two characters per byte with the high nibble
 * first: bytes 0x0A, 0xFF give "0AFF".
 */
package com.q61.vb

private val HEX_CHARS = "0123456789ABCDEF".toCharArray()

fun ByteArray.toHex(): String {
    val result = StringBuilder()
    this.forEach {
        val octet = it.toInt()
        val firstIndex = (octet and 0xF0).ushr(4)
        val secondIndex = octet and 0x0F
        result.append(HEX_CHARS[firstIndex])
        result.append(HEX_CHARS[secondIndex])
    }
    return result.toString()
}
