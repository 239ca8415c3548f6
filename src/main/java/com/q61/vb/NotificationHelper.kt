/*
 * Creates notification channels and posts ritual reminders as custom-layout notifications.
 * createNotificationForR hands a DataRituals to buildNotificationForR. That method uses the saved
 * image from the app's external Pictures/vb folder when one is set, or a category image from
 * Defaults otherwise. It fills a small and a big layout and posts the result under the ritual's
 * id. Each notification gets a tap intent that opens Daily with the ritual's UID, and a done
 * action that broadcasts to AppGlobalReceiver. Posts go to the channel packageName-Rituals, so on
 * API 26 and up, createNotificationChannel must first be called with the name "Rituals" or the
 * system does not show the notification.
 */
package com.q61.vb

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Environment
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import java.io.File

object NotificationHelper {

    /**
     * Base for the done action's request code; the ritual's id is added to it, so id 5 gives 2024.
     */
    private const val ACTION_REQUEST_CODE = 2019

    /**
     * Registers a channel whose id is the package name, a hyphen and name, e.g.
     * "com.q61.vb-Rituals" for name "Rituals", with name also as the label users see; the builders
     * in these helpers form their channel ids the same way, so name must match their group words
     * exactly.
     */
    fun createNotificationChannel(
        context: Context,
        importance: Int,
        showBadge: Boolean,
        name: String,
        description: String

    ) {
        // Channels exist only from API 26; on older versions the call does nothing and
        // notifications need no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = "${context.packageName}-$name"
            val channel = NotificationChannel(channelId, name, importance)

            channel.description = description
            channel.setShowBadge(showBadge)

            // getSystemService can return null, hence the safe call; re-creating an id that
            // already exists does not add a second channel.
            val notificationManager =
                context.getSystemService(NotificationManager::class.java)
            notificationManager?.createNotificationChannel(channel)
        }
    }

    /**
     * Builds and posts in one call; calling it again with the same ritual id replaces the earlier
     * notification instead of adding one.
     */
    fun createNotificationForR(
        context: Context,
        reminderData: DataRituals
    ) {
        buildNotificationForR(context, reminderData)
    }

    private fun buildGroupNotification(
        context: Context,
        reminderData: DataRituals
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
            setContentTitle(reminderData.ritualName)
            setStyle(NotificationCompat.BigTextStyle().bigText(reminderData.ritualDescription))
            setContentText(reminderData.ritualDescription)
            priority = NotificationCompat.PRIORITY_HIGH
            setDefaults(NotificationCompat.DEFAULT_SOUND)
            setDefaults(NotificationCompat.DEFAULT_LIGHTS)
            setDefaults(NotificationCompat.DEFAULT_VIBRATE)
            setGroupSummary(true)
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            setGroup(groupName)
            setAutoCancel(true)
        }
    }

    // Builds and posts the ritual notification, using the saved image if there is one
    // and the category image otherwise.
    private fun buildNotificationForR(
        context: Context,
        reminderData: DataRituals
    ) {
        // A non-empty, non-null path selects the saved-image branch; the else-if below is the
        // exact complement, so exactly one branch runs.
        if (reminderData.imagePath != "" &&  reminderData.imagePath != null) {
            // NEW_TASK is needed to start an activity from a non-activity context, and CLEAR_TASK
            // drops whatever was in Daily's task; the ritual's UID travels as "key".
            val intent = Intent(context, Daily::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                putExtra("key", reminderData.ritualUID)
            }
            val contentPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
            // The image lives in a vb subfolder of the app's external Pictures directory; the !!
            // throws a NullPointerException when that storage is unavailable and
            // getExternalFilesDir returns null.
            val file = File(
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!,
                "vb"
            )
            val f = File(file.path + "/" + reminderData.imagePath)
            // decodeFile returns null when the file is missing or can't be decoded, and that
            // result goes to getRoundedCornerBitmap with 150 unchanged.
            val myBitmap = BitmapFactory.decodeFile(f.path)
            var myBitmapRound = ImageHelper().getRoundedCornerBitmap(myBitmap, 150)
            // The same rounded bitmap and texts go into both layouts: the small one is shown
            // collapsed and as heads-up, the big one when expanded.
            val remoteViews =
                RemoteViews(context.packageName, R.layout.custom_notification).apply {
                    setImageViewBitmap(R.id.image, myBitmapRound)
                    setTextViewText(R.id.title, reminderData.ritualName)
                    setTextViewText(R.id.text, reminderData.ritualDescription)
                }

            val remoteViewsBig =
                RemoteViews(context.packageName, R.layout.custom_notification_big).apply {
                    setImageViewBitmap(R.id.image, myBitmapRound)
                    setTextViewText(R.id.title, reminderData.ritualName)
                    setTextViewText(R.id.text, reminderData.ritualDescription)
                }

            // Must equal the id createNotificationChannel builds from the name "Rituals".
            val channelId = "${context.packageName}-Rituals"

            val builder = NotificationCompat.Builder(context, channelId).apply {
                setSmallIcon(R.drawable.ryznmainsmall)
                priority = NotificationCompat.PRIORITY_HIGH

                // DecoratedCustomViewStyle wraps the custom layouts in the system header and
                // action row, which is where the done action added below appears.
                setStyle(NotificationCompat.DecoratedCustomViewStyle())
                setCustomContentView(remoteViews)
                setCustomBigContentView(remoteViewsBig)
                setCustomHeadsUpContentView(remoteViews)

                setContentIntent(contentPendingIntent)
                setAutoCancel(true)
                setGroup("Rituals")
            }
            // The action's label is the R.string.action text, which is also the action string of
            // the broadcast it sends.
            val doneAction = createPendingIntentForAction(context, reminderData)
            builder.addAction(  R.drawable.maintick, context.getString(R.string.action), doneAction)
            val notificationManager = NotificationManagerCompat.from(context)
            // The same id is sent as notification_id in the done action, tying that broadcast to
            // this notification.
            notificationManager.notify(reminderData.id, builder.build())
        } else if (reminderData.imagePath == "" || reminderData.imagePath == null) {
            val intent = Intent(context, Daily::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                putExtra("key", reminderData.ritualUID)
            }
            // Returns a drawable resource id for reminderData.cat, set with setImageViewResource
            // instead of a bitmap.
            val image: Int = Defaults().getImageByCategory(context, reminderData.cat)
            val contentPendingIntent =
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
            val remoteViews =
                RemoteViews(context.packageName, R.layout.custom_notification).apply {
                    setImageViewResource(R.id.image, image)
                    setTextViewText(R.id.title, reminderData.ritualName)
                    setTextViewText(R.id.text, reminderData.ritualDescription)
                }

            val remoteViewsBig =
                RemoteViews(context.packageName, R.layout.custom_notification_big).apply {
                    setImageViewResource(R.id.image, image)
                    setTextViewText(R.id.title, reminderData.ritualName)
                    setTextViewText(R.id.text, reminderData.ritualDescription)
                }

            val channelId = "${context.packageName}-Rituals"
            val builder = NotificationCompat.Builder(context, channelId).apply {
                setSmallIcon(R.drawable.ryznmainsmall)
                priority = NotificationCompat.PRIORITY_HIGH
                setStyle(NotificationCompat.DecoratedCustomViewStyle())
                setCustomContentView(remoteViews)
                setCustomBigContentView(remoteViewsBig)
                setCustomHeadsUpContentView(remoteViews)

                setContentIntent(contentPendingIntent)
                setAutoCancel(true)
                setGroup("Rituals")
            }
            val doneAction = createPendingIntentForAction(context, reminderData)
            builder.addAction(  R.drawable.maintick, context.getString(R.string.action), doneAction)
            val notificationManager = NotificationManagerCompat.from(context)
            notificationManager.notify(reminderData.id, builder.build())

        }
    }

    /**
     * The request code includes the ritual's id, so each reminder's action keeps its own extras.
     * The routine helper targets a different receiver, so its PendingIntent stays separate.
     */
    private fun createPendingIntentForAction(
        context: Context,
        reminderData: DataRituals
    ): PendingIntent? {
        // AppGlobalReceiver is named explicitly, so the broadcast reaches that class; the action
        // string and the two extras are what it receives.
        val doneIntent =
            Intent(context, AppGlobalReceiver::class.java).apply {
                action = context.getString(R.string.action)
                putExtra("notification_id", reminderData.id)
                putExtra("key", reminderData.ritualUID)
            }
        // FLAG_UPDATE_CURRENT replaces the extras when a PendingIntent with this request code
        // already exists, as when the same ritual is posted again; a mutability flag such as
        // FLAG_IMMUTABLE is required from API 31.
        return PendingIntent.getBroadcast(
            context,
            ACTION_REQUEST_CODE + reminderData.id,
            doneIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
