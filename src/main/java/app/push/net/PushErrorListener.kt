package app.push.net

import com.android.volley.Response
import com.android.volley.VolleyError

/**
 * The report failed, so its message ID is kept as "id," and goes with the next report.
 */
class PushErrorListener(val config: PushConfig, val messageId: String) : Response.ErrorListener {
  override fun onErrorResponse(error: VolleyError?) {
    // A missing list counts as empty; failures of m1 then m2 leave "m1,m2," with a trailing comma.
    config.setValue("NOT_SEND_PUSH", (config.getValue("NOT_SEND_PUSH") ?: "") + messageId + ",")
  }
}
