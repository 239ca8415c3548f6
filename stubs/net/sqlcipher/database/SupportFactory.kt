// Stand-in for SQLCipher's Room open-helper factory. It does NOT encrypt: SQLCipher's native code
// can't load on the JVM, so each database is a plain SQLite file opened by androidx.sqlite's
// framework helper. The passphrase is still honoured: a hash of it is kept in the table
// sqlcipher_stub_key, and opening with another passphrase fails as SQLCipher does.
package net.sqlcipher.database

import android.database.sqlite.SQLiteException
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import java.security.MessageDigest

class SupportFactory(private val passphrase: ByteArray) : SupportSQLiteOpenHelper.Factory {

    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        val c = configuration
        // An empty passphrase means no key in SQLCipher too.
        val callback = if (passphrase.isEmpty()) c.callback else KeyCheck(c.callback, passphrase)
        return FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration(c.context, c.name, callback, c.useNoBackupDirectory, c.allowDataLossOnRecovery)
        )
    }

    private class KeyCheck(private val inner: SupportSQLiteOpenHelper.Callback, passphrase: ByteArray) :
        SupportSQLiteOpenHelper.Callback(inner.version) {

        private val hash = MessageDigest.getInstance("SHA-256").digest(passphrase).joinToString("") { "%02x".format(it) }

        // A file with tables must carry this key's hash; a new, empty file gets it in onCreate.
        override fun onConfigure(db: SupportSQLiteDatabase) {
            val tables = db.query(
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'"
            ).use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
            if (tables.isNotEmpty()) {
                val stored = if (KEY_TABLE !in tables) null
                else db.query("SELECT hash FROM $KEY_TABLE").use { if (it.moveToFirst()) it.getString(0) else null }
                if (stored != hash) throw SQLiteException("file is not a database")
            }
            inner.onConfigure(db)
        }

        override fun onCreate(db: SupportSQLiteDatabase) {
            inner.onCreate(db)
            db.execSQL("CREATE TABLE IF NOT EXISTS $KEY_TABLE (hash TEXT NOT NULL)")
            db.execSQL("INSERT INTO $KEY_TABLE (hash) VALUES (?)", arrayOf(hash))
        }

        override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) = inner.onUpgrade(db, oldVersion, newVersion)

        override fun onDowngrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) = inner.onDowngrade(db, oldVersion, newVersion)

        override fun onOpen(db: SupportSQLiteDatabase) = inner.onOpen(db)

        override fun onCorruption(db: SupportSQLiteDatabase) = inner.onCorruption(db)
    }

    private companion object {
        const val KEY_TABLE = "sqlcipher_stub_key"
    }
}
