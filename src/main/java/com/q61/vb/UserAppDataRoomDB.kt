/*
 * Opens a Room database file named "userappdata" holding UserAppData rows, encrypted through
 * SQLCipher by giving Room a SupportFactory as its open helper factory. The passphrase comes from
 * getKeyNew when getTypeNew returns non-null, otherwise from a built-in string, and is passed
 * through getCharKey before becoming bytes. getDatabase caches the first instance it builds in
 * INSTANCE2 and returns it on later calls, while getInstance builds a new instance on every call.
 */
package com.q61.vb

import android.content.Context
import android.util.Log
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SupportFactory

@Database(entities = [UserAppData::class], version = 1)
abstract class UserAppDataRoomDB : RoomDatabase() {

    abstract fun userAppDataDAO(): UserAppDataDAO
    val auth: FirebaseAuth = FirebaseAuth.getInstance()
    private class UserDatabaseCallback(
        private val scope: CoroutineScope
    ) : RoomDatabase.Callback() {
        // Clears all stored user data each time the database is opened
        override fun onOpen(db: SupportSQLiteDatabase) {
            super.onOpen(db)
            INSTANCE?.let { database ->
                scope.launch {
                    // This runs inside the launched coroutine, so onOpen returns before the rows
                    // are removed.
                    database.userAppDataDAO().deleteAll()
                }
            }
        }
    }


    companion object {
        private var INSTANCE: UserAppDataRoomDB? = null



        /**
         * Volatile, so a thread reading INSTANCE2 outside the lock sees an instance another thread
         * stored under the lock.
         */
        @Volatile
        private var INSTANCE2: UserAppDataRoomDB? = null


        fun getDatabase(context: Context,
                        scope: CoroutineScope
        ): UserAppDataRoomDB {
            // Once an instance is cached, later calls return it and ignore the context, the scope
            // and any change in key type.
            INSTANCE2?.let{return it}

            // A non-null type selects the stored key, and null selects the built-in passphrase.
            var typeNew = getTypeNew(context)

            if(typeNew != null){
                var keyNew = getKeyNew(context)
                // The !! throws NullPointerException if getKeyNew returns null while a type is
                // stored.
                var passPhraseNew = keyNew!!.toCharArray()
                var passPhrase2New = getCharKey(passPhraseNew,context)
                // getBytes turns the derived chars into the byte passphrase that SupportFactory
                // hands to SQLCipher for opening the file.
                val factoryNew = SupportFactory(SQLiteDatabase.getBytes(passPhrase2New))

                synchronized(this) {
                    val instance = Room.databaseBuilder(
                        context,
                        UserAppDataRoomDB::class.java,
                        "userappdata"
                    ).openHelperFactory(factoryNew).build()
                    INSTANCE2 = instance
                    return instance
                }
            }
            else{
                // No stored key type: fall back to the built-in passphrase
                Log.i("EncryptCheck1b", typeNew.toString())
                var passPhrase3 = "YOUR_DB_PASSPHRASE".toCharArray()
                var passPhrase2 = getCharKey(passPhrase3,context)
                val factory = SupportFactory(SQLiteDatabase.getBytes(passPhrase2))

                synchronized(this) {
                    val instance = Room.databaseBuilder(
                        context,
                        UserAppDataRoomDB::class.java,
                        "userappdata"
                    ).openHelperFactory(factory).build()
                    INSTANCE2 = instance
                    return instance
                }
            }



        }



        /**
         * Builds a fresh database object on each call without reading or setting INSTANCE2, using
         * the same file name and key choice as getDatabase.
         */
        fun getInstance(context: Context): UserAppDataRoomDB {

            if(getTypeNew(context)!=null){
                var keyNew = getKeyNew(context)
                var passPhraseNew = keyNew!!.toCharArray()
                var passPhrase2New = getCharKey(passPhraseNew,context)
                val factoryNew = SupportFactory(SQLiteDatabase.getBytes(passPhrase2New))

                val instance = Room.databaseBuilder(
                    context,
                    UserAppDataRoomDB::class.java,
                    "userappdata"
                ).openHelperFactory(factoryNew).build()

                return instance
            }

            else{
                var passPhrase3 = "YOUR_DB_PASSPHRASE".toCharArray()
                var passPhrase2 = getCharKey(passPhrase3,context)
                val factory = SupportFactory(SQLiteDatabase.getBytes(passPhrase2))

                val instance = Room.databaseBuilder(
                    context,
                    UserAppDataRoomDB::class.java,
                    "userappdata"
                ).openHelperFactory(factory).build()

                return instance
            }



        }



    }
}
