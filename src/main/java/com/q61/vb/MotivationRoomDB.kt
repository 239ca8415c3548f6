/*
 * Builds one SQLCipher-encrypted Room database named motivationdata and caches it in INSTANCE.
 * When getTypeNew returns non-null, getDatabase takes the passphrase from the locally stored key.
 * Otherwise it reads the passphrase from a Firestore document keyed by the signed-in user's uid
 * and blocks until that lookup answers. Either way the characters pass through getCharKey and
 * SQLiteDatabase.getBytes into a SupportFactory, which Room uses as its open helper.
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
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

@Database(entities = [DataMotivation::class], version = 2, exportSchema = false)
abstract class MotivationRoomDB : RoomDatabase() {
    abstract fun motivationDao(): MotivationDAO

        /**
         * When the database opens, this launches a coroutine in scope that only fetches the DAO
         * from INSTANCE. It does nothing while INSTANCE is still null.
         */
        private class MotivationDatabaseCallback(private val scope: CoroutineScope) : Callback() {
            override fun onOpen(db: SupportSQLiteDatabase) {
                super.onOpen(db)
                INSTANCE?.let { database ->
                    scope.launch {
                        database.motivationDao()
                    }
                }
            }
        }

        companion object {

            /**
             * Volatile makes a write from one thread visible to the unlocked check at the top of
             * getDatabase.
             */
            @Volatile
            private var INSTANCE: MotivationRoomDB? = null

            fun getDatabase(context: Context): MotivationRoomDB {

                if (INSTANCE != null) {
                    return INSTANCE!!
                }

                if (getTypeNew(context) != null) {
                    // The !! throws if getKeyNew returns null even though getTypeNew did not.
                    val keyNew = getKeyNew(context)!!.toCharArray()
                    val pins = getCharKey(keyNew, context)
                    val passphrase: ByteArray = SQLiteDatabase.getBytes(pins)
                    val factory = SupportFactory(passphrase)
                    synchronized(this) {
                        val instance =
                            Room.databaseBuilder(
                                context.applicationContext,
                                MotivationRoomDB::class.java, "motivationdata"
                            )
                                .openHelperFactory(factory)
                                .build()
                        INSTANCE = instance

                        return instance
                    }
                }else {

                // The listeners run on their own thread, and the key below is built only once the
                // lookup has answered
                var passcode = "1234"
                // Firestore listeners run on the main thread by default. If getDatabase ran there
                // and waited on them, the latch would never open, and the dedicated executor
                // avoids that.
                val lookup = Executors.newSingleThreadExecutor()
                val answered = CountDownLatch(1)
                // currentUser!! throws when nobody is signed in.
                FirebaseServices().firestore.collection("189f9j4nifinr")
                    .document(FirebaseAuth.getInstance().currentUser!!.uid).get()
                    .addOnSuccessListener(lookup) {
                        val pin = it.toObject(Pin::class.java)
                        // A missing document or a null Serial keeps the default passcode.
                        passcode = pin?.Serial ?: passcode

                    }.addOnFailureListener(lookup) {


                    }.addOnCompleteListener(lookup) { answered.countDown() }
                // The complete listener fires after both success and failure, so this wait ends in
                // either case. Shutdown then frees the executor's thread.
                answered.await()
                lookup.shutdown()
                val keys = passcode.toCharArray()
                val pins = getCharKey(keys, context)
                val passphrase: ByteArray = SQLiteDatabase.getBytes(pins)
                val factory = SupportFactory(passphrase)
                synchronized(this) {
                    val instance =
                        Room.databaseBuilder(
                            context.applicationContext,
                            MotivationRoomDB::class.java, "motivationdata"
                        )
                            .openHelperFactory(factory)
                            .build()
                    INSTANCE = instance

                    return instance
                }
            }


    }
}
}
