package app.push.net

import com.android.volley.Response
import org.json.JSONArray

/**
 * The report went through with every kept ID, so none is kept any longer.
 */
class PushSuccessListener(val config: PushConfig) : Response.Listener<JSONArray> {
  override fun onResponse(response: JSONArray?) {
    // The reply's content is not read; any successful reply clears the key.
    config.setValue("NOT_SEND_PUSH", null)
  }
}
