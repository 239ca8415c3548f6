/*
 * Opens the SQLCipher-encrypted Room database "ritualsdata" through a SupportFactory whose
 * passphrase comes from one of two sources. If getTypeNew returns non-null, the key comes from
 * getKeyNew. Otherwise it comes from the signed-in user's Firestore document, falling back to a
 * default passcode. Either value is passed through getCharKey. getDatabase caches the result in
 * INSTANCE, while getInstance builds a new database on every call. The Firestore branch blocks the
 * caller until the lookup finishes and needs a current FirebaseAuth user.
 */
package com.q61.vb

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.ktx.toObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SupportFactory
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

/**
 * Room builds one table from DataRituals at schema version 1, and exportSchema false means no
 * schema file is written.
 */
@Database(entities = [DataRituals::class],version = 1, exportSchema = false)

abstract class RitualsRoomDB : RoomDatabase() {
    abstract fun ritualDao():RitDAO
    companion object {
        @Volatile
        private var INSTANCE: RitualsRoomDB? = null
        private var INSTANCE2: RitualsRoomDB? = null

        fun getDatabase(context: Context): RitualsRoomDB {

            if (INSTANCE != null){return INSTANCE!!}
            // When this branch is taken, getKeyNew must return non-null, or the !! throws a
            // NullPointerException.
            if (getTypeNew(context) != null){
                var dbkey = getKeyNew(context)!!.toCharArray()
                dbkey = getCharKey(dbkey,context)
                // The same chars must come out of getCharKey on every open, or SQLCipher cannot
                // decrypt the existing file.
                val factory = SupportFactory(SQLiteDatabase.getBytes(dbkey))
                return synchronized(this) {
                    val instance = Room
                        .databaseBuilder(context.applicationContext, RitualsRoomDB::class.java,
                            "ritualsdata")
                        .openHelperFactory(factory)
                        .build()
                    INSTANCE = instance
                    instance
                }
            }else{
                var passCode : String
                // This value is kept when the lookup fails, the document is absent, or its Serial
                // is null.
                passCode = "1234"
                val pinCollection = FirebaseServices().firestore.collection("189f9j4nifinr")
                // The !! throws if no user is signed in.
                val uid = FirebaseAuth.getInstance().currentUser!!.uid
                // The listeners run on their own thread, and the key below is built only once the
                // lookup has answered
                val lookup = Executors.newSingleThreadExecutor()
                // The complete listener fires after both success and failure, so this count of 1
                // always reaches zero once the Task ends.
                val answered = CountDownLatch(1)
                pinCollection.document(uid).get()
                    .addOnSuccessListener(lookup) { snapshot ->
                        val pin : Pin? = snapshot.toObject<Pin>()
                        // A document with a Serial replaces the default; a missing document gives
                        // a null pin and keeps it.
                        passCode = pin?.Serial ?: passCode

                    }
                    .addOnFailureListener(lookup) { }
                    .addOnCompleteListener(lookup) { answered.countDown() }
                // Blocks the calling thread with no timeout, and the latch makes the success
                // listener's write visible to the lines below.
                answered.await()
                lookup.shutdown()
                var dbkey = passCode.toCharArray()
                dbkey = getCharKey(dbkey,context)
                val factory = SupportFactory(SQLiteDatabase.getBytes(dbkey))
                return synchronized(this) {
                    val instance = Room
                        .databaseBuilder(context.applicationContext, RitualsRoomDB::class.java,
                            "ritualsdata")
                        .openHelperFactory(factory)
                        .build()
                    INSTANCE = instance
                    instance
                }
            }
        }

        /**
         * Uses the same key selection as getDatabase but never reads or sets INSTANCE, so each
         * call opens a separate database object.
         */
        fun getInstance(context: Context): RitualsRoomDB {
            if (getTypeNew(context) != null){
                var dbkey = getKeyNew(context)!!.toCharArray()
                dbkey = getCharKey(dbkey,context)
                val factory = SupportFactory(SQLiteDatabase.getBytes(dbkey))
                // Passes the given context as-is rather than its applicationContext.
                val instance = Room.databaseBuilder(context,
                    RitualsRoomDB::class.java, "ritualsdata")
                    .openHelperFactory(factory)
                    .build()
                return instance
            }else {
                var passCode : String
                passCode = "1234"
                val pinCollection = FirebaseServices().firestore.collection("189f9j4nifinr")
                val uid = FirebaseAuth.getInstance().currentUser!!.uid
                // The listeners run on their own thread, and the key below is built only once the
                // lookup has answered
                val lookup = Executors.newSingleThreadExecutor()
                val answered = CountDownLatch(1)
                pinCollection.document(uid).get()
                    .addOnSuccessListener(lookup) { snapshot ->
                        val pin : Pin? = snapshot.toObject<Pin>()
                        passCode = pin?.Serial ?: passCode

                    }
                    .addOnFailureListener(lookup) { }
                    .addOnCompleteListener(lookup) { answered.countDown() }
                answered.await()
                lookup.shutdown()
                var dbkey = passCode.toCharArray()
                dbkey = getCharKey(dbkey,context)
                val factory = SupportFactory(SQLiteDatabase.getBytes(dbkey))
                val instance = Room.databaseBuilder(context,
                    RitualsRoomDB::class.java, "ritualsdata")
                    .openHelperFactory(factory)
                    .build()
                return instance
            }
        }
    }

    /**
     * On each open, launches a coroutine in the given scope that fetches the DAO of the cached
     * instance.
     */
    private class RitualsDatabaseCallback(
        private val scope: CoroutineScope
    ) : RoomDatabase.Callback() {

        override fun onOpen(db: SupportSQLiteDatabase) {
            super.onOpen(db)
            // Does nothing while INSTANCE is still null.
            INSTANCE?.let { myDatabase ->
                scope.launch {
                    myDatabase.ritualDao()
                }
            }
        }
    }
}
