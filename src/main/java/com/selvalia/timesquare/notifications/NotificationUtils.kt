/*
 * Registers the general notification channel with the system; its id is public so notifications
 * can name the same channel.
 */
package com.selvalia.timesquare.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.selvalia.timesquare.R

object NotificationUtils {
    const val generalChannelId = "general"

    /** Channels exist from Android 8 on; creating one again only updates its name. */
    fun createNotificationChannels(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The manager lookup may give null, and then no channel is made and nothing throws.
            context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel(generalChannelId, context.getString(R.string.notification_channel_general), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
    }
}
