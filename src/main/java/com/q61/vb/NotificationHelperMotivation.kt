/*
 * Posts the single motivation notification. sendNotification builds small and big custom layouts
 * with placeholder drawables and posts them under id 1. It then lets Picasso load the image into
 * both layouts and re-post the notification when each image arrives. Tapping opens Daily with the
 * motivation's uid, and the start-day action broadcasts to AppGlobalReceiverMotivation with the
 * same uid. Because the notification id and both request codes are fixed, each call replaces the
 * previous motivation rather than adding another.
 */
package com.q61.vb

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.squareup.picasso.Picasso

object NotificationHelperMotivation {

    /**
     * Fixed request code, so there is only one motivation action PendingIntent, rewritten on each
     * call.
     */
    private const val ACTION_REQUEST_CODE = 2019

    private fun buildNotificationForMotivation(
        context: Context,
        reminderData: Map<String,String>
    ): NotificationCompat.Builder {
        var uri: Uri? = Uri.parse(reminderData["motImage"])
        var name = reminderData["motName"]
        var uid: String? = reminderData["motUID"]
        var cat: String? = reminderData["motCat"]

        val intent = Intent(context, Daily::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("key", uid)
        }
        val contentPendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val remoteViews =
            RemoteViews(context.packageName, R.layout.custom_notification).apply {
                setImageViewUri(R.id.image, uri)
                setTextViewText(R.id.title, name)
            }

        val remoteViewsBig =
            RemoteViews(context.packageName, R.layout.custom_notification_big).apply {
                setImageViewUri(R.id.image, uri)
                setTextViewText(R.id.title, name)
            }

        val channelId = "${context.packageName}-Motivation"

        return  NotificationCompat.Builder(context, channelId).apply {
            setSmallIcon(R.drawable.ryznmainsmall)
            priority = NotificationCompat.PRIORITY_HIGH

            setStyle(NotificationCompat.DecoratedCustomViewStyle())
            setCustomContentView(remoteViews)
            setCustomBigContentView(remoteViewsBig)
            setCustomHeadsUpContentView(remoteViews)

            setContentIntent(contentPendingIntent)
            setAutoCancel(true)
            setGroup("Motivation")
        }
    }

    /**
     * FLAG_UPDATE_CURRENT on the fixed code 2019 puts this call's uid into the existing broadcast
     * PendingIntent; notification_id is 1 to match the id sendNotification posts under.
     */
    private fun createPendingIntentForAction(
        context: Context,
        image: String,
        name: String,
        uid: String
    ): PendingIntent? {
        val actionIntent =
            Intent(context, AppGlobalReceiverMotivation::class.java).apply {
                action = context.getString(R.string.action)
                putExtra("notification_id", 1)
                putExtra("key", uid)
            }
        return PendingIntent.getBroadcast(
            context,
            ACTION_REQUEST_CODE,
            actionIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * image is any string Picasso can load, such as a URL or file path; name becomes the title,
     * and uid goes to both the tap and action intents.
     */
    fun sendNotification(
        context: Context,
        image: String,
        name: String,
        uid: String
    ) {

        val intent = Intent(context, Daily::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("key", uid)
        }
        // Code 1 keeps this apart from the ritual and routine notifications' Daily intent (code
        // 0); FLAG_UPDATE_CURRENT puts this motivation's uid on it in place of an earlier one's.
        val contentPendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // Both layouts start with placeholder drawables, and Picasso later replaces R.id.image in
        // each; the big layout also sets transblack on image2.
        val remoteViews =
            RemoteViews(context.packageName, R.layout.custom_notification_mot).apply {
                setImageViewResource(R.id.image, R.drawable.ph_mot)
                setTextViewText(R.id.title, name)
            }

        val remoteViewsBig =
            RemoteViews(context.packageName, R.layout.custom_notification_big_mot).apply {
                setImageViewResource(R.id.image, R.drawable.notmotbig)
                setImageViewResource(R.id.image2, R.drawable.transblack)
                setTextViewText(R.id.title, name)
            }

        val channelId = "${context.packageName}-Motivation"

        val builder = NotificationCompat.Builder(context, channelId).apply {
            setSmallIcon(R.drawable.ryznmainsmall)
            priority = NotificationCompat.PRIORITY_HIGH

            setStyle(NotificationCompat.DecoratedCustomViewStyle())
            setCustomContentView(remoteViews)
            setCustomBigContentView(remoteViewsBig)
            setCustomHeadsUpContentView(remoteViews)

            setContentIntent(contentPendingIntent)
            setAutoCancel(true)
            setGroup("Motivation")

            // The action goes through AppGlobalReceiverMotivation, which opens Daily and clears
            // notification 1.
            addAction(R.drawable.maintick, context.getString(R.string.motstartday), createPendingIntentForAction(context, image, name, uid))
        }

        // Built before the Picasso calls because their RemoteViews targets re-post this same
        // Notification object once an image arrives.
        val notification: Notification = builder.build()
        val notificationManager = NotificationManagerCompat.from(context)
        // Loads asynchronously; resize(100, 0) scales to 100 px wide and keeps the aspect ratio,
        // so 400x300 becomes 100x75, then Picasso sets it on R.id.image and notifies id 1 again.
        Picasso.get()
            .load(image)
            .resize(100, 0)
            .into(remoteViews, R.id.image, 1, notification)
        // The big layout gets a 500 px wide copy, e.g. 500x375 from 400x300; the two loads finish
        // independently, so either view may update first.
        Picasso.get()
            .load(image)
            .resize(500, 0)
            .into(remoteViewsBig, R.id.image, 1, notification)
        // Posted at once with the placeholders; id 1 replaces any earlier motivation notification,
        // and the later Picasso updates reuse it.
        notificationManager.notify(1, notification)

    }

    fun createNotificationForMotivation(
        context: Context,
        image: String,
        name: String,
        uid: String
    ) {
    }
}
