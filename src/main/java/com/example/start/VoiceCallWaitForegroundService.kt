/*
 * Keeps the process alive while START waits for calls, by running a foreground service with an
 * ongoing, low-importance notification. Both companion helpers send intents to onStartCommand.
 * start sends a plain intent that posts the notification and makes the service sticky. stop sends
 * ACTION_STOP, which removes the notification and stops the service. Because the channel is
 * created before startForeground, the notification has a channel to post to on API 26+.
 */
package com.example.start

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat

/**
 * Foreground service ожидания входящих звонков: держит процесс
 * с постоянным уведомлением, пока его не остановят через [ACTION_STOP].
 */
class VoiceCallWaitForegroundService : Service() {

  override fun onBind(intent: Intent?): IBinder? = null

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // The stop path is checked first, so a stop intent never posts the notification again.
    if (intent?.action == ACTION_STOP) {
      stopForeground(STOP_FOREGROUND_REMOVE)
      stopSelf()
      return START_NOT_STICKY
    }
    ensureChannel()
    startForeground(NOTIFICATION_ID, buildNotification())
    // START_STICKY lets the system restart the service with a null intent, which takes this path
    // and shows the notification again.
    return START_STICKY
  }

  private fun ensureChannel() {
    // Below API 26 notifications have no channels, so nothing is created.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
    val nm = getSystemService(NotificationManager::class.java) ?: return
    val channel =
      NotificationChannel(
        CHANNEL_ID,
        "Ожидание звонков",
        NotificationManager.IMPORTANCE_LOW,
      ).apply {
        description = "START слушает входящие звонки Говорун"
        setShowBadge(false)
      }
    // Creating a channel with an existing ID does not add a duplicate, so calling this on every
    // start is fine.
    nm.createNotificationChannel(channel)
  }

  private fun buildNotification(): Notification {
    // Tapping the notification opens the app through its launcher intent.
    val openApp = packageManager.getLaunchIntentForPackage(packageName)
    val contentIntent =
      PendingIntent.getActivity(
        this,
        0,
        openApp,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
      )
    return NotificationCompat.Builder(this, CHANNEL_ID)
      .setContentTitle("START — ожидание звонков")
      .setContentText("Говорун активен в фоне")
      .setSmallIcon(R.mipmap.ic_launcher)
      .setOngoing(true)
      .setContentIntent(contentIntent)
      .setCategory(NotificationCompat.CATEGORY_CALL)
      .build()
  }

  companion object {
    const val CHANNEL_ID = "voice_call_wait"
    const val NOTIFICATION_ID = 41001
    const val ACTION_STOP = "com.example.start.VOICE_CALL_WAIT_STOP"

    fun start(context: Context) {
      val intent = Intent(context, VoiceCallWaitForegroundService::class.java)
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // On API 26+ a service started this way must call startForeground soon, which
        // onStartCommand does.
        context.startForegroundService(intent)
      } else {
        context.startService(intent)
      }
    }

    fun stop(context: Context) {
      val intent = Intent(context, VoiceCallWaitForegroundService::class.java).apply {
        action = ACTION_STOP
      }
      // Stopping goes through onStartCommand with ACTION_STOP rather than stopService, so the
      // notification is removed first.
      context.startService(intent)
    }
  }
}
