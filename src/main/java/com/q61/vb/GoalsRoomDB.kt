/*
 * Creates and caches one Room database file named "goalsdata" that holds GoalsData rows and hands
 * out its GoalsDAO. getDatabase returns the cached instance if there is one. Otherwise, when
 * getTypeNew gives a non-null result, it opens the file through a SQLCipher passphrase; if not, it
 * opens the file unencrypted.
 */
package com.q61.vb

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.sqlcipher.database.SupportFactory

/**
 * Schema version 1 with no exported schema file; neither builder below supplies migrations.
 */
@Database(entities = [GoalsData::class], version = 1, exportSchema = false)
abstract class GoalsRoomDB : RoomDatabase() {

    abstract fun goalDao(): GoalsDAO

    private class GoalsDatabaseCallback(
            private val scope : CoroutineScope
    ) : RoomDatabase.Callback(){

        override fun onOpen(db: SupportSQLiteDatabase) {
            super.onOpen(db)
            INSTANCE?.let{database ->
                scope.launch {
                    database.goalDao()
                }
            }
        }
    }

    companion object {
        // Singleton prevents multiple instances of database opening at the
        // same time.
        @Volatile
        private var INSTANCE: GoalsRoomDB? = null

        fun getDatabase(context: Context): GoalsRoomDB {
            // Reads the volatile field once, so the null check and the return see the same value.
            val tempInstance = INSTANCE
            if (tempInstance != null) {
                return tempInstance
            }
            if(getTypeNew(context) != null){
                // The !! throws a NullPointerException if getKeyNew returns null at this point.
                val key = getKeyNew(context)!!
                val chars = key.toCharArray()
                val bytes = getCharKey(chars,context)
                // Turns the value from getCharKey into the passphrase bytes that SupportFactory
                // uses to open the encrypted database.
                val passphrase = net.sqlcipher.database.SQLiteDatabase.getBytes(bytes)
                val factory = SupportFactory(passphrase)
                synchronized(this) {
                    // This branch passes the given context, while the plain branch passes
                    // context.applicationContext.
                    val instance = Room.databaseBuilder(
                            context,
                            GoalsRoomDB::class.java,
                            "goalsdata"
                    ).openHelperFactory(factory).build()
                    // Caching the instance makes later calls return early from the check on the
                    // stored value.
                    INSTANCE = instance
                    return instance
                }
            }
            else{
                synchronized(this) {
                    val instance = Room.databaseBuilder(
                            context.applicationContext,
                            GoalsRoomDB::class.java,
                            "goalsdata"
                    ).build()
                    INSTANCE = instance
                    return instance
                }
            }
        }
    }
}
