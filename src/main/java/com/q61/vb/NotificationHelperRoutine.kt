/*
 * Posts reminders for routine steps as custom-layout notifications, built the same way as the
 * ritual reminders but for DataSteps. createNotificationForRoutine passes the step to
 * buildNotificationForRoutine. That method uses the saved image from the external Pictures/vb
 * folder when imagePath is set, and the notrout and notroutbig drawables otherwise. Each post goes
 * to the packageName-Routines channel under the step's id, with a tap intent to Daily and a done
 * action broadcast to AppGlobalReceiverRoutine. On API 26 and up the channel must already exist,
 * created with the name "Routines", for the notification to show.
 */
package com.q61.vb

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Environment
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import java.io.File

object NotificationHelperRoutine {

    /**
     * Added to the step's id to form the action's request code, so id 12 gives 2031.
     */
    private const val ACTION_REQUEST_CODE = 2019

    /**
     * Builds and posts in one call; posting again for the same step id replaces that step's
     * earlier notification.
     */
    fun createNotificationForRoutine(
        context: Context,
        reminderData: DataSteps
    ) {
        buildNotificationForRoutine(context, reminderData)
    }

    private fun buildGroupNotification(
        context: Context,
        reminderData: DataSteps
    ): NotificationCompat.Builder {
        val groupName: String
        if(reminderData.type == 0){
            groupName = "Rituals"
        } else {
            groupName = "Routines"
        }

        val file = File(
            context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!,
            "vb"
        )
        val f = File(file.path + "/" + reminderData.imagePath)
        val myBitmapG = BitmapFactory.decodeFile(f.path)

        val channelId = "${context.packageName}-$groupName"

        return NotificationCompat.Builder(context, channelId).apply {
            setSmallIcon(R.drawable.ryznmainsmall)
            setLargeIcon(myBitmapG)
            setContentTitle(reminderData.stepName)
            setStyle(NotificationCompat.BigTextStyle().bigText(reminderData.stepDescription))
            setAutoCancel(true)
            setContentText(reminderData.stepDescription)
            priority = NotificationCompat.PRIORITY_HIGH
            setAutoCancel(true)
            setDefaults(NotificationCompat.DEFAULT_SOUND)
            setDefaults(NotificationCompat.DEFAULT_LIGHTS)
            setDefaults(NotificationCompat.DEFAULT_VIBRATE)
            setGroupSummary(true)
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            setGroup(groupName)
        }
    }

    // Builds and posts the routine step notification, using the saved image if there is one
    // and the default routine images otherwise.
    private fun buildNotificationForRoutine(
        context: Context,
        reminderData: DataSteps
    ) {
        // The two branches differ only in where the image comes from; exactly one runs, since the
        // else-if test is the complement of this one.
        if (reminderData.imagePath != "" &&  reminderData.imagePath != null) {
            // Tapping opens Daily in a fresh task; NEW_TASK is needed outside an activity, and
            // CLEAR_TASK drops whatever was in Daily's task.
            val intent = Intent(context, Daily::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                // Both branches pass id as "key"; the action intent carries stepUID as "key".
                putExtra("key", reminderData.id)
            }
            // The !! throws when external storage is unavailable and getExternalFilesDir returns
            // null; the file name is imagePath appended after vb/.
            val file = File(
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!,
                "vb"
            )
            val f = File(file.path + "/" + reminderData.imagePath)
            // Null when the file is missing or can't be decoded; that result goes to
            // getRoundedCornerBitmap with 150 unchanged.
            val myBitmap = BitmapFactory.decodeFile(f.path)
            var imageHelper = ImageHelper()
            var myBitmapRound = imageHelper.getRoundedCornerBitmap(myBitmap, 150)

            // A mutability flag such as FLAG_IMMUTABLE is required for PendingIntents from API 31.
            val contentPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)

            // The small layout serves both the collapsed and heads-up views, and the big layout
            // the expanded view; both share the one rounded bitmap.
            val remoteViews =
                RemoteViews(context.packageName, R.layout.custom_notification).apply {
                    setImageViewBitmap(R.id.image, myBitmapRound)
                    setTextViewText(R.id.title, reminderData.stepName)
                    setTextViewText(R.id.text, reminderData.stepDescription)
                }

            val remoteViewsBig =
                RemoteViews(context.packageName, R.layout.custom_notification_big).apply {
                    setImageViewBitmap(R.id.image, myBitmapRound)
                    setTextViewText(R.id.title, reminderData.stepName)
                    setTextViewText(R.id.text, reminderData.stepDescription)
                }

            // Must equal the id createNotificationChannel builds from the name "Routines", e.g.
            // "com.q61.vb-Routines".
            val channelId = "${context.packageName}-Routines"
            val builder = NotificationCompat.Builder(context, channelId).apply {
                setSmallIcon(R.drawable.ryznmainsmall)
                priority = NotificationCompat.PRIORITY_HIGH
                setStyle(NotificationCompat.DecoratedCustomViewStyle())
                setCustomContentView(remoteViews)
                setCustomBigContentView(remoteViewsBig)
                setCustomHeadsUpContentView(remoteViews)

                setContentIntent(contentPendingIntent)
                setAutoCancel(true)
                setGroup("Routines")
            }
            // Built per step, with request code 2019 plus the step's id and the step's stepUID,
            // under the R.string.action label.
            val doneAction = createPendingIntentForAction(context, reminderData)
            builder.addAction(  R.drawable.maintick, context.getString(R.string.action), doneAction)
            val notificationManager = NotificationManagerCompat.from(context)
            // Posting under the step's id means the done action's notification_id refers to
            // exactly this notification.
            notificationManager.notify(reminderData.id, builder.build())
        } else if (reminderData.imagePath == "" || reminderData.imagePath == null) {
            val intent = Intent(context, Daily::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                putExtra("key", reminderData.id)
            }

            val contentPendingIntent =
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
            // Without a saved image, the small and big layouts use different drawables, notrout
            // and notroutbig, whereas the saved-image branch shares one bitmap.
            val remoteViews =
                RemoteViews(context.packageName, R.layout.custom_notification).apply {
                    setImageViewResource(R.id.image, R.drawable.notrout)
                    setTextViewText(R.id.title, reminderData.stepName)
                    setTextViewText(R.id.text, reminderData.stepDescription)
                }

            val remoteViewsBig =
                RemoteViews(context.packageName, R.layout.custom_notification_big).apply {
                    setImageViewResource(R.id.image, R.drawable.notroutbig)
                    setTextViewText(R.id.title, reminderData.stepName)
                    setTextViewText(R.id.text, reminderData.stepDescription)
                }

            val channelId = "${context.packageName}-Routines"

            val builder = NotificationCompat.Builder(context, channelId).apply {
                setSmallIcon(R.drawable.ryznmainsmall)
                priority = NotificationCompat.PRIORITY_HIGH
                setStyle(NotificationCompat.DecoratedCustomViewStyle())
                setCustomContentView(remoteViews)
                setCustomBigContentView(remoteViewsBig)
                setCustomHeadsUpContentView(remoteViews)

                setContentIntent(contentPendingIntent)
                setAutoCancel(true)
                setGroup("Routines")
            }
            val doneAction = createPendingIntentForAction(context, reminderData)
            builder.addAction(  R.drawable.maintick, context.getString(R.string.action), doneAction)

            val notificationManager = NotificationManagerCompat.from(context)
            // Same id as the other branch, so a step re-posted with or without an image replaces
            // its earlier notification.
            notificationManager.notify(reminderData.id, builder.build())

        }
    }

        /**
         * The request code includes the step's id, so each routine notification's action keeps its
         * own extras. It targets AppGlobalReceiverRoutine, so it stays apart from the ritual
         * helper's PendingIntents.
         */
        private fun createPendingIntentForAction(
            context: Context,
            reminderData: DataSteps
    ): PendingIntent? {
        // The broadcast names AppGlobalReceiverRoutine explicitly, so it reaches that class
        // whatever the action string.
        val doneIntent =
            Intent(context, AppGlobalReceiverRoutine::class.java).apply {
                action = context.getString(R.string.action)
                // Carries the same id the step's notification is posted under, and the stepUID
                // as the String "key" that AppGlobalReceiverRoutine reads.
                putExtra("notification_id", reminderData.id)
                putExtra("key", reminderData.stepUID)
            }
        // FLAG_UPDATE_CURRENT rewrites the extras when this request code's PendingIntent already
        // exists, so a re-posted step carries its current stepUID.
        return PendingIntent.getBroadcast(
            context,
            ACTION_REQUEST_CODE + reminderData.id,
            doneIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

}
