/*
 * Reacts to a broadcast carrying the app's action string, ignoring case. It reads the "key" and
 * notification id extras and starts Daily in a cleared new task with that key. It then cancels the
 * given notification and every other notification the app has posted. Broadcasts with a null
 * context, intent or action, another action, or no extras are ignored.
 */
package com.q61.vb

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat

class AppGlobalReceiverRoutine : BroadcastReceiver() {

    override fun onReceive(
            context: Context?,
            intent: Intent?
    ) {
        if (context == null || intent == null || intent.action == null) return
        when {

            intent.action.equals(context.getString(R.string.action), true) -> {
                    val bundle = intent.extras
                    if(bundle!=null) {
                        // getInt yields 0 when the extra is missing, so only an explicit -1 skips
                        // both cancel calls below.
                        val notificationId = bundle.getInt(
                                NOTIFICATION_ID
                        )
                        val key = bundle.getString(
                                "key"
                        )
                        val daily = Intent(
                                context,
                                Daily::class.java
                        )
                        // A receiver's context has no task of its own, so NEW_TASK is required.
                        // CLEAR_TASK empties the task before Daily starts.
                        daily.flags =
                                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        daily.putExtra(
                                "key",
                                key
                        )
                        context.startActivity(
                                daily
                        )
                        if (notificationId != -1) {
                            NotificationManagerCompat.from(
                                    context
                            ).cancel(
                                    notificationId
                            )
                            // After the single cancel, every notification the app has posted is
                            // removed as well. This happens only inside the -1 check, so an id of
                            // -1 leaves all notifications in place.
                            NotificationManagerCompat.from(
                                    context
                            ).cancelAll()
                        }
                    }
            }
        }
    }

    companion object {
        const val NOTIFICATION_ID = "notification_id"
    }
}
