/*
 * Turns a routine-step alarm broadcast into a notification. onReceive accepts only an intent whose
 * action matches R.string.action and which carries extras with a "key" string. It passes that key
 * to getById, which finds the DataSteps row whose stepUID matches, reading StepsRoomDB on a worker
 * thread while onReceive waits. NotificationHelperRoutine is called only when a step is found.
 */
package com.q61.vb

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.util.concurrent.Callable
import java.util.concurrent.Executors

class AlarmReceiverRoutine : BroadcastReceiver() {

    private lateinit var db : StepsRoomDB
    private lateinit var stepsViewModel : StepsViewModel
    private val TAG = AlarmReceiverRoutine::class.java.simpleName

    override fun onReceive(context: Context?, intent: Intent?) {

        if (context != null && intent != null && intent.action != null) {
            // The action is compared case-insensitively with the string resource, and non-matching
            // broadcasts are dropped.
            if (intent.action!!.equals(
                    context.getString(R.string.action),
                    ignoreCase = true
                )
            ) {
                if(intent.extras!=null) {
                    val key = intent.extras!!.getString("key")!!


                    val rs = getById(key, context)

                    if (rs != null) {

                        NotificationHelperRoutine.createNotificationForRoutine(context, rs)

                    }

                }
            }
        }

    }


    /**
     * Reads all steps and compares stepUID with id. The last match wins, and no match returns
     * null.
     */
    fun getById(id: String, context: Context?) : DataSteps? {

        db = StepsRoomDB.getInstance(context!!)

        var rs : DataSteps? = null
        var lst = emptyList<DataSteps>()
        val callable = Callable {
            lst = db.stepDao().getStepsAll()
            for (r in lst) {
                if (r.stepUID == id) {
                    rs = r
                }
            }
        }

        val ex = Executors.newSingleThreadExecutor()
        val f = ex.submit(callable)
        // Blocking on get() keeps the Room query off the calling thread while still returning a
        // finished result. An exception thrown inside the callable comes out here as an
        // ExecutionException.
        f.get()

        return rs

    }

}
