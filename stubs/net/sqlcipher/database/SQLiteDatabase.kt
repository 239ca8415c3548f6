// Stand-in for SQLCipher's SQLiteDatabase, for its passphrase helper only. This stand-in does NOT
// encrypt: SQLCipher's native code can't load on the JVM (see SupportFactory).
package net.sqlcipher.database

import java.nio.CharBuffer

class SQLiteDatabase private constructor() {

    companion object {
        /** The passphrase as UTF-8 bytes. */
        @JvmStatic
        fun getBytes(data: CharArray): ByteArray {
            val buffer = Charsets.UTF_8.encode(CharBuffer.wrap(data))
            return ByteArray(buffer.remaining()).also { buffer.get(it) }
        }
    }
}
