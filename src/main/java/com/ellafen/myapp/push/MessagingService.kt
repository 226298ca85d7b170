/*
 * Handles each incoming FCM message in three steps: it briefly wakes the screen, reports the
 * message ID to a URL taken from config when both are present, then passes the message on to React
 * Native. When this app's process is in the foreground, the message goes out as a local broadcast.
 * Otherwise a headless JS service is started, with the same local broadcast as fallback if
 * starting fails. A token refresh is announced by a local broadcast that carries no token.
 */
package com.ellafen.myapp.push

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.content.Intent
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.push.net.PushConfig
import app.push.net.PushErrorListener
import app.push.net.PushRequest
import app.push.net.PushSuccessListener
import app.push.net.util.Logger
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.facebook.react.HeadlessJsTaskService
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONArray
import org.json.JSONObject

class MessagingService: FirebaseMessagingService() {
  companion object {
    // One queue for every report, so its dispatcher threads start once.
    private var queue: RequestQueue? = null
  }

  override fun onMessageReceived(remoteMessage: RemoteMessage) {
    // WAKE_LOCK 을 잠시 걸어 화면을 깨운다
    try {
      Logger.log(Log.DEBUG, "MessagingService", "getDisplayWakeUp")
      val pm = getSystemService(POWER_SERVICE) as PowerManager
      // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and the lock is
      // released at once, so no timeout is needed.
      val wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP, "My:Tag")
      wl.acquire()
      wl.release()
    } catch (e: Exception ) {
      Logger.log(Log.ERROR, "MessagingService", "getDisplayWakeUp Exception")
      e.printStackTrace()
    }

    // 수신한 메시지 ID 를 서버에 전송
    remoteMessage.let { message ->
      val config = PushConfig(applicationContext)
      // Without message_id in the data payload no report is sent, but the hand-off below still
      // runs.
      val messageId = message.data["message_id"]
      messageId?.let {
        config.context!!.let { context ->
          val pkg = config.packageName
          val deviceUuid = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
          // PUSH_REACH is a template in which {deviceUuid} becomes ANDROID_ID, so "x/{deviceUuid}"
          // becomes "x/9f2c". The result is used both as the request URL and as regId, and a
          // missing key skips the report.
          val registrationId = config.getValue("PUSH_REACH")?.let { str -> str.replace("{deviceUuid}", deviceUuid) }
          registrationId?.let { id ->
            val reportBody = JSONObject().apply {
              // A failing put is only printed, so the report can still go out with fewer fields.
              try {
                put("pkgName", pkg)
                put("deviceUuid", deviceUuid)
                put("devicePlatform", "android")

                put("messageId", JSONArray()
                  .put(messageId)
                  .apply {
                    config.getValue("NOT_SEND_PUSH")?.let {
                      // The received ID comes first, then each comma-separated NOT_SEND_PUSH
                      // entry. Trailing empty pieces are dropped, so "a,b," adds a and b, while
                      // "a,,b" also adds an empty string.
                      for (s in it.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
                        put(s)
                      }
                    }
                    })
              } catch (e: Exception) {
                e.printStackTrace()
              }
            }
            // PushRequest.getBody reads the body back out of element 0 of this array.
            val reportParam = JSONArray().put(reportBody)

            (queue ?: Volley.newRequestQueue(context).also { queue = it }).add(PushRequest(config,
              reportParam,
              id,
              messageId,
              Request.Method.POST,
              id,
              reportParam,
              PushSuccessListener(config),
              PushErrorListener(config, messageId)).apply {
              // Responses are kept out of Volley's cache.
              setShouldCache(false)
            })
          }
        }
      }
    }

    var isInForeground = false
    val manager = applicationContext.getSystemService(ACTIVITY_SERVICE) as ActivityManager
    // A null process list leaves the app counted as background.
    manager.runningAppProcesses?.let {
      for (appProcess in it) {
        // Both checks must hold: a foreground process of another package, or this package at lower
        // importance, does not count.
        if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
          && appProcess.processName == applicationContext.packageName) {
          isInForeground = true
          break
        }
      }
    }

    // In background
    if (!isInForeground) {
      val headlessIntent = Intent(applicationContext, MessagingTaskService::class.java)
      // RemoteMessage is Parcelable, and MessagingTaskService reads it back under the same
      // "message" key.
      headlessIntent.putExtra("message", remoteMessage)
      try {
        // From Android O on, a background start must use startForegroundService, and the service
        // must then call startForeground, which MessagingTaskService.onCreate does.
        val name = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startForegroundService(headlessIntent) else startService(headlessIntent)
        // A null component name means no service was started, so no wake lock is taken.
        name?.let {
          // Acquire wakelock once the service has started
          HeadlessJsTaskService.acquireWakeLockNow(applicationContext)
        }
      } catch (e: Exception) {
        e.printStackTrace()
        // Refused in the background on recent Android: the message goes out locally instead.
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("messaging-message").putExtra("message", remoteMessage))
      }
    } else {
      // Same action and extra as the fallback above, so receivers see one format either way.
      val pushIntent = Intent("messaging-message")
      pushIntent.putExtra("message", remoteMessage)
      LocalBroadcastManager.getInstance(this).sendBroadcast(pushIntent)
    }
  }

  override fun onNewToken(token: String) {
    // Receivers must fetch the new token themselves.
    val intent = Intent("messaging-token-refresh")
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
  }
}
