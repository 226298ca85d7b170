/*
 * Runs the JS task RNFirebaseBackgroundMessage for a message handed over by MessagingService.
 * getTaskConfig turns the parcelled RemoteMessage into task data via MessagingSerializer and gives
 * the task 5000 ms, with it not allowed to run in the foreground. onCreate makes the service
 * foreground on Android O and later.
 */
package com.ellafen.myapp.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.facebook.react.HeadlessJsTaskService
import com.facebook.react.jstasks.HeadlessJsTaskConfig
import com.google.firebase.messaging.RemoteMessage
import com.imweb.appS201811175befb0e843aec_5c53e3435f10d.R
import io.invertase.firebase.messaging.MessagingSerializer

class MessagingTaskService: HeadlessJsTaskService() {
  override fun getTaskConfig(intent: Intent?): HeadlessJsTaskConfig? {
    // The intent is asserted non-null, and one with no extras returns null, so no task starts.
    if (intent!!.extras != null) {
      val remoteMessage = intent.getParcelableExtra<RemoteMessage>("message")
      val notification = MessagingSerializer.parseRemoteMessage(remoteMessage)
      return HeadlessJsTaskConfig(
        "RNFirebaseBackgroundMessage",
        notification,
        5000, false
      )
    }
    return null
  }

  override fun onCreate() {
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // IMPORTANCE_NONE keeps the required notification silent, and recreating an existing
        // channel ID is a no-op.
        val serviceCh = NotificationChannel("mapp_test_channel", resources.getString(R.string.app_name), NotificationManager.IMPORTANCE_NONE)
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(serviceCh)
        val notification = NotificationCompat.Builder(applicationContext, "mapp_test_channel")
          .setContentTitle("")
          .setContentText("")
          .build()
        startForeground(1, notification)
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  override fun onHeadlessJsTaskFinish(taskId: Int) {
    super.onHeadlessJsTaskFinish(taskId)
  }
}
