/*
 * Builds one SQLCipher-encrypted Room database named gallerydata and caches it for the process.
 * getDatabase returns the cached instance when there is one. Otherwise it takes a key from
 * getKeyNew when getTypeNew is non-null, or from a fixed literal, and passes that key through
 * getCharKey. It then turns the resulting chars into passphrase bytes and hands them to Room via
 * SupportFactory.
 */
package com.q61.vb

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

import com.q61.vb.GoalGal.GalleryDAO

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SupportFactory

@Database(entities = [(GalleryData::class)], version = 1, exportSchema = false)
abstract class GalleryRoomDB : RoomDatabase() {
    abstract fun galleryDao(): GalleryDAO


    private class GalleryDatabaseCallback(
        private val scope: CoroutineScope
    ) : RoomDatabase.Callback() {
        override fun onOpen(db: SupportSQLiteDatabase) {
            super.onOpen(db)
            instance?.let { database ->
                scope.launch {
                    database.galleryDao()
                }
            }
        }
    }

    companion object {
        /**
         * Volatile so a database stored by one thread is seen by other threads that read it
         * outside the lock.
         */
        @Volatile
        private var instance: GalleryRoomDB? = null
        fun getDatabase(context: Context): GalleryRoomDB {
            val current = instance
            // Fast path: no locking once a database exists.
            if (current != null) return current

            if (getTypeNew(context) != null) {
                // The !! requires getKeyNew to be non-null whenever getTypeNew is.
                val key = getKeyNew(context)!!.toCharArray()
                val chars = getCharKey(key, context)
                // getBytes encodes the chars into the byte passphrase that SQLCipher opens the
                // file with.
                val bytes = SQLiteDatabase.getBytes(chars)
                val factory: SupportFactory = SupportFactory(bytes)

                synchronized(this) {
                    val database = Room.databaseBuilder(
                        context.applicationContext,
                        GalleryRoomDB::class.java, "gallerydata"
                    ).openHelperFactory(factory).build()
                    instance = database
                    return database
                }
            } else {
                val key = "1234".toCharArray()
                val chars = getCharKey(key, context)

                val bytes = SQLiteDatabase.getBytes(chars)
                val factory: SupportFactory = SupportFactory(bytes)
                synchronized(this) {
                    val database = Room.databaseBuilder(
                        context.applicationContext,
                        GalleryRoomDB::class.java, "gallerydata"
                    ).openHelperFactory(factory).build()
                    instance = database
                    return database
                }
            }
        }
    }
}
