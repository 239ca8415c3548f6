/*
 * Shows a random motivation notification when the motivation alarm fires, then schedules the next
 * alarm. For an intent with action "Do now" and extras, onReceive starts notifyRandomMotivation,
 * which reads Firestore on a new single-thread executor and through Firebase callbacks. One read
 * counts the "Motivation" documents, a random motID from 1 to that count is chosen, and a second
 * query fetches the documents with that motID and posts each one. onReceive does not wait for any
 * of this.
 */
package com.q61.vb

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.util.concurrent.Executors

class AlarmReceiverMotivation : BroadcastReceiver() {

    private lateinit var db : StepsRoomDB
    private lateinit var stepsVIewModel : StepsViewModel
    private val TAG = AlarmReceiverMotivation::class.java.simpleName

    override fun onReceive(context: Context?, intent: Intent?) {

        if (context != null && intent != null && intent.action != null) {
            // This receiver matches the literal "Do now" case-insensitively rather than the
            // R.string.action resource that the other receivers use.
            if (intent.action!!.equals(
                    "Do now",
                    ignoreCase = true
                )
            ) {
                if(intent.extras!=null) {

                    notifyRandomMotivation(context)

                    // notifyRandomMotivation returns once its work is queued, so the next alarm is scheduled
                    // without waiting for the fetch or the notification.
                    AlarmSchedulerMotivation.updateNextAlarmForMotivation(context)


                }
            }
        }

    }



    /**
     * Another way to pick the same random motivation. It fetches the whole collection, then
     * fetches each document again by id and posts any whose motID equals num. This costs one extra
     * read per document.
     */
    fun getById(context: Context?) {
        val ex = Executors.newSingleThreadExecutor()
        ex.execute {
            FirebaseServices().firestore.collection("Motivation")
                .get()
                .addOnCompleteListener{
                    if(it.isSuccessful && !it.result!!.isEmpty){
                        // The motID values are expected to run from 1 to size. With 5 documents,
                        // num is 1 to 5 inclusive. An empty collection sends nothing.
                        val num = (1..it.result!!.size()).random()
                        // Every document gets its own read and listener, so with duplicate motIDs
                        // several notifications can be sent.
                        for (document in it.result!!) {
                            val dk = document.id
                            FirebaseServices().firestore.collection("Motivation")
                                .document(dk)
                                .get()
                                .addOnSuccessListener{ doc ->
                                    val mot = doc.toObject(ModelMotivation::class.java)
                                    mot?.let {
                                        if(mot.motID==num){
                                            NotificationHelperMotivation.sendNotification(context!!, mot.imagePath!!, mot.motivationName!!, mot.motivationUID!!)
                                        }
                                    }
                                }
                        }
                    }
                }

        }
    }




    /**
     * Returns as soon as the task is queued. Success, failure and the notification all happen
     * later in callbacks.
     */
    fun notifyRandomMotivation(context: Context?) {
        val ex = Executors.newSingleThreadExecutor()
        ex.execute {
            FirebaseServices().firestore.collection("Motivation")
                .get()
                .addOnCompleteListener{
                    if(it.isSuccessful && !it.result!!.isEmpty){
                        // pick one motivation at random by its motID (an empty collection sends nothing)
                        val num = (1..it.result!!.size()).random()
                        FirebaseServices().firestore.collection("Motivation")
                            .whereEqualTo("motID", num)
                            .get()
                            .addOnCompleteListener{ t ->
                                // A failed query has no result to read, so it sends nothing.
                                if (!t.isSuccessful) return@addOnCompleteListener
                                // If no document has the chosen motID, nothing is sent. If several
                                // share it, one notification goes out for each.
                                for (document in t.result!!.documents) {
                                    val mot = document.toObject(ModelMotivation::class.java)
                                    // imagePath, motivationName and motivationUID must all be
                                    // present, because a null in any of them throws a
                                    // NullPointerException inside this callback.
                                    NotificationHelperMotivation.sendNotification(context!!, mot!!.imagePath!!, mot.motivationName!!, mot.motivationUID!!)
                                }
                            }
                    }
                }
        }
    }


}
