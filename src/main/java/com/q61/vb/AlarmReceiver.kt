/*
 * Turns a ritual alarm broadcast into a notification. onReceive accepts only an intent whose
 * action matches R.string.action and which carries extras with a "key" string. It passes that key
 * to getById, which looks up the matching DataRituals row in RitualsRoomDB on a worker thread
 * while onReceive waits. NotificationHelper is called only when a row is found.
 */
package com.q61.vb

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.util.concurrent.Callable
import java.util.concurrent.Executors

class AlarmReceiver : BroadcastReceiver() {

    private lateinit var db : RitualsRoomDB

    override fun onReceive(context: Context?, intent: Intent?) {

        if (context != null && intent != null && intent.action != null) {
            // The action is compared case-insensitively with the string resource, and any other
            // action is ignored.
            if (intent.action!!.equals(
                    context.getString(R.string.action),
                    ignoreCase = true
                )
            ) {
                if(intent.extras!=null) {
                    val key = intent.extras!!.getString("key")!!

                    val rs = getById(key, context)

                    if (rs != null) {

                        NotificationHelper.createNotificationForR(context, rs)

                    }

                }
            }
        }

    }


    /**
     * Scans every ritual rather than querying by id. If several rows share the UID, the last one
     * wins, and no match returns null.
     */
    fun getById(id: String, context: Context?) : DataRituals? {

        db = RitualsRoomDB.getInstance(context!!)

        var rs : DataRituals? = null
        var lst = emptyList<DataRituals>()
        val callable = Callable {
            lst = db.ritualDao().getRitualsAll()
            for (r in lst) {
                if (r.ritualUID == id) {
                    rs = r
                }
            }
        }

        val ex = Executors.newSingleThreadExecutor()
        val f = ex.submit(callable)
        // get() blocks the caller until the scan finishes, so rs is set before it is returned. An
        // exception thrown inside the callable comes out here as an ExecutionException.
        f.get()

        return rs

    }

}
