/*
 * Declares the Room database of DataUser rows, opened through SQLCipher with a passphrase. Both
 * factory methods pick the passphrase source by whether getTypeNew returns non-null, pass the
 * chars through getCharKey and hand the bytes to SupportFactory. getDatabase caches its result in
 * INSTANCE2; getInstance builds a new database each call and may record it in INSTANCE, which the
 * open callback reads.
 */
package com.q61.vb

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SupportFactory

@Database(entities = arrayOf(DataUser::class), version = 32, exportSchema = false)
abstract class UserRoomDB : RoomDatabase() {
    abstract fun userDAO(): UserDAO
    abstract fun userDAO2(): UserDAO2

    val auth: FirebaseAuth = FirebaseAuth.getInstance()

    private class UserDatabaseCallback(private val scope: CoroutineScope) : Callback() {
        // The deletion runs on the given scope, not the opening thread, and targets INSTANCE
        // rather than INSTANCE2; if INSTANCE is still null nothing is deleted.
        override fun onOpen(db: SupportSQLiteDatabase) {
            super.onOpen(db)
            // Clears the user table each time the database is opened
            INSTANCE?.let { database ->
                scope.launch {
                    database.userDAO2().deleteAll()
                }
            }
        }
    }

    companion object { // WITH pwrd
        private var INSTANCE: UserRoomDB? = null

        /**
         * Volatile so a value written under the lock is seen by threads reading it on the unlocked
         * path at the top of getDatabase.
         */
        @Volatile
        private var INSTANCE2: UserRoomDB? = null

        fun getDatabase(context: Context, scope: CoroutineScope): UserRoomDB {
            val tempInstance = INSTANCE2
            if (tempInstance != null) {
                return tempInstance
            }

            // Both branches open the same "userinfo" file, so the passphrase chosen here must
            // match the one the file was created with or SQLCipher cannot read it.
            if(getTypeNew(context) != null) {
                val pwrd = getKeyNew(context)
                // getKeyNew must return non-null whenever getTypeNew does, or !! throws
                // NullPointerException.
                val chars = pwrd!!.toCharArray()
                val passph = getCharKey(chars, context)

                // getBytes turns the chars into the key bytes, and SupportFactory makes Room open
                // the file through SQLCipher with them.
                val factory2 = SupportFactory(SQLiteDatabase.getBytes(passph))
                synchronized(this) {
                    val instance = Room.databaseBuilder(
                        context,
                        UserRoomDB::class.java,
                        "userinfo"
                    )
                        .openHelperFactory(factory2)
                        .build()
                    INSTANCE2 = instance
                    return instance
                }
            } else {
                val pwrd = "1234"
                val chars = pwrd.toCharArray()
                val passph = getCharKey(chars, context)
                val factory = SupportFactory(SQLiteDatabase.getBytes(passph))

                    synchronized(this) {
                        val instance = Room.databaseBuilder(
                            context,
                            UserRoomDB::class.java,
                            "userinfo"
                        )
                            .openHelperFactory(factory)
                            .build()
                        INSTANCE2 = instance
                        return instance
                    }
            }
        }

        /**
         * No cached value is checked here: each call builds a new UserRoomDB over the same file.
         */
        fun getInstance(context: Context): UserRoomDB {
            if(getTypeNew(context) != null) {
                val pwrd = getKeyNew(context)
                val chars = pwrd!!.toCharArray()
                val passph = getCharKey(chars, context)

                val factory2 = SupportFactory(SQLiteDatabase.getBytes(passph))
                synchronized(this) {
                    val instance = Room.databaseBuilder(
                        context,
                        UserRoomDB::class.java,
                        "userinfo"
                    )
                        .openHelperFactory(factory2)
                        .build()
                    INSTANCE = instance
                    return instance
                }
            } else {
                val pwrd = "1234"
                val chars = pwrd.toCharArray()
                val passph = getCharKey(chars, context)
                val factory = SupportFactory(SQLiteDatabase.getBytes(passph))

                // This branch returns without storing the database, so INSTANCE keeps whatever an
                // earlier call set, possibly null.
                return Room.databaseBuilder(
                    context,
                    UserRoomDB::class.java,
                    "userinfo"
                )   .openHelperFactory(factory)
                    .build()

            }
        }
    }
}
