/*
 * Bound service that can promote itself to the foreground with an ongoing notification, so
 * broadcast audio keeps playing while the app is in the background. A client binds, takes the
 * instance from MyBinder.getService(), and calls foregroundNotiStart and foregroundNotiStop
 * itself. Binding alone never makes the service foreground.
 */
package com.norteria.smarton.common.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.norteria.smarton.R
import com.norteria.smarton.common.PUSH_CHANNEL_ID
import com.norteria.smarton.common.PUSH_CHANNEL_NAME
import com.norteria.smarton.ui.view.activity.BroadcastActivity

/**
 * Keeps the broadcast playing while the app is in the background (radio mode).
 */
class RadioService : Service() {

    private val binder = MyBinder()

    inner class MyBinder : Binder() {
        fun getService(): RadioService = this@RadioService
    }

    override fun onBind(intent: Intent): IBinder = binder

    fun foregroundNotiStart() {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is needed only from Android O. It is created once and reused when it already
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(PUSH_CHANNEL_ID) == null) {
            notificationManager.createNotificationChannel(
                NotificationChannel(PUSH_CHANNEL_ID, PUSH_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH))
        }
        // Tapping the notification reopens BroadcastActivity, and SINGLE_TOP reuses an instance
        // already on top instead of stacking a new one.
        val openBroadcast = PendingIntent.getActivity(this, 0,
            Intent(this, BroadcastActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(this, PUSH_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.noti_radio_playing))
            .setContentIntent(openBroadcast)
            .setOngoing(true)
            .build()
        // The fixed id 1 makes a repeated start replace the same notification.
        startForeground(NOTIFICATION_ID, notification)
    }

    fun foregroundNotiStop() {
        // Leaves the foreground and removes the notification, while the bound service itself keeps
        // running.
        stopForeground(STOP_FOREGROUND_REMOVE)
    }

    companion object {
        private const val NOTIFICATION_ID = 1
    }
}
