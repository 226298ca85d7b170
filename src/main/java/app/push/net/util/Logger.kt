/*
 * Writes one log line at the given priority and tag through Log.println.
 */
package app.push.net.util

import android.util.Log

object Logger {
  fun log(priority: Int, tag: String, msg: String) {
    Log.println(priority, tag, msg)
  }
}
