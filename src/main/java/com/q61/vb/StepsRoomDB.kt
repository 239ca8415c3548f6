/*
 * Opens an encrypted Room database named "stepsdata" for DataSteps rows, with access through
 * stepDao. getDatabase keeps the built instance in a volatile companion field and returns it on
 * later calls, while getInstance builds a new one on every call. Both choose the passphrase the
 * same way. When getTypeNew gives a value, the key comes from getKeyNew passed through getCharKey.
 * Otherwise it comes from the Serial field of a Firestore document keyed by the signed-in user's
 * uid, and the calling thread blocks until that read completes.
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

/**
 * Version 1 is declared and no migrations are supplied, so a schema change needs a version bump
 * together with a migration or a destructive fallback.
 */
@Database(entities = [DataSteps::class], version = 1, exportSchema = false)
abstract class StepsRoomDB : RoomDatabase() {

    abstract fun stepDao(): StepsDAO

    private class StepsDatabaseCallback(
        private val scope: CoroutineScope
    ) : RoomDatabase.Callback() {


        override fun onOpen(db: SupportSQLiteDatabase) {
            super.onOpen(db)
            dbInstance?.let {  database ->
                scope.launch {
                    database.stepDao()
                }
            }
        }
    }

    companion object {
        /**
         * Volatile, so the unlocked read in getDatabase sees an instance stored by another thread.
         */
        @Volatile
        private var dbInstance: StepsRoomDB? = null

        fun getDatabase(
            context: Context,
            scope: CoroutineScope
        ): StepsRoomDB {
            // Reads the field once into a local so the null check and the return use the same
            // value.
            var temp = dbInstance
            if (temp != null) {
                return temp
            }

            if(getTypeNew(context) != null) {
                // getKeyNew must be non-null whenever getTypeNew is, because the !! throws
                // otherwise. The chars are turned into the byte passphrase that SupportFactory
                // hands to SQLCipher.
                val passphrase: ByteArray =
                    SQLiteDatabase.getBytes(getCharKey(getKeyNew(context)!!.toCharArray(), context))
                val factory = SupportFactory(passphrase)



                // Locks on the companion object so building the database and storing it in
                // dbInstance happen as one step.
                return synchronized(this) {
                    val instance = Room.databaseBuilder(
                        context,
                        StepsRoomDB::class.java,
                        "stepsdata"
                    ).openHelperFactory(factory)
                        .build()
                    dbInstance = instance
                    instance
                }
            }else{
                // Fallback passcode, replaced by the user's stored serial once Firestore answers; the
                // listeners run on their own thread and the key is built after the answer
                var code: String = "1234"
                // Requires a signed-in Firebase user, because currentUser!! throws when nobody is
                // signed in.
                val db =  FirebaseServices().firestore.collection("189f9j4nifinr").document(FirebaseAuth.getInstance().currentUser!!.uid)
                // Listeners run on this executor rather than the default main thread, so the await
                // below does not wait on a thread it is itself holding.
                val lookup = Executors.newSingleThreadExecutor()
                val answered = CountDownLatch(1)

                // A missing document or a null Serial leaves code at the fallback value.
                db.get().addOnSuccessListener(lookup) {
                    var dbpin = it.toObject(Pin::class.java)
                    code = dbpin?.Serial ?: code
                }.addOnFailureListener(lookup) {

                }.addOnCompleteListener(lookup) { answered.countDown() }
                // Blocks until the complete listener counts down. The latch also makes the code
                // written on the lookup thread visible here.
                answered.await()
                // Releases the executor's thread once the read has finished.
                lookup.shutdown()

                // The same passphrase must be derived on every open, or SQLCipher cannot read an
                // existing stepsdata file.
                val passphrase: ByteArray = SQLiteDatabase.getBytes(getCharKey(code.toCharArray(), context))
                val factory = SupportFactory(passphrase)


                return synchronized(this) {
                    val instance = Room.databaseBuilder(
                        context.applicationContext,
                        StepsRoomDB::class.java,
                        "stepsdata"
                    )
                        .openHelperFactory(factory)
                        .build()
                    dbInstance = instance

                    instance
                }
            }
        }

        /**
         * Unlike getDatabase, this method neither reads nor writes dbInstance, so each call
         * returns a separate database object.
         */
        fun getInstance(context: Context) : StepsRoomDB{

            if(getTypeNew(context) != null) {
                val passphrase: ByteArray =
                    SQLiteDatabase.getBytes(getCharKey(getKeyNew(context)!!.toCharArray(), context))
                val factory = SupportFactory(passphrase)



                return  synchronized(this){
                    Room.databaseBuilder(
                        context,
                        StepsRoomDB::class.java,
                        "stepsdata"
                    ).openHelperFactory(factory)
                        .build()
                }
            }else{
                // Fallback passcode, replaced by the user's stored serial once Firestore answers; the
                // listeners run on their own thread and the key is built after the answer
                var code: String = "1234"
                val db =  FirebaseServices().firestore.collection("189f9j4nifinr").document(FirebaseAuth.getInstance().currentUser!!.uid)
                val lookup = Executors.newSingleThreadExecutor()
                val answered = CountDownLatch(1)

                db.get().addOnSuccessListener(lookup) {
                    var dbpin = it.toObject(Pin::class.java)
                    code = dbpin?.Serial ?: code
                }.addOnFailureListener(lookup) {

                }.addOnCompleteListener(lookup) { answered.countDown() }
                // Like getDatabase, this waits on the calling thread for Firestore, so a slow
                // answer delays the return.
                answered.await()
                lookup.shutdown()

                val passphrase: ByteArray = SQLiteDatabase.getBytes(getCharKey(code.toCharArray(), context))
                val factory = SupportFactory(passphrase)



                // This build is not inside the synchronized block, so concurrent calls can each
                // build their own instance.
                return Room.databaseBuilder(
                    context,
                    StepsRoomDB::class.java,
                    "stepsdata"
                )
                    .openHelperFactory(factory)
                   .build()

            }
        }
    }
}
