/*
 * Sends a push report as a Volley POST. Headers come from PushConfig.buildHeaders, and the body is
 * PushConfig.buildBody applied to the first object of payload, sent form-encoded as UTF-8 bytes.
 */
package app.push.net

import com.android.volley.Response
import com.android.volley.toolbox.JsonArrayRequest
import org.json.JSONArray
import java.nio.charset.Charset

class PushRequest(val config: PushConfig, val payload: JSONArray, regId: String, messageId: String, method: Int, url: String, jsonRequest: JSONArray, successListener: Response.Listener<JSONArray>?, errorListener: Response.ErrorListener?)
  : JsonArrayRequest(method, url, jsonRequest, successListener, errorListener) {
  override fun getHeaders(): MutableMap<String, String> {
    return PushConfig.buildHeaders(config)
  }
  override fun getBodyContentType(): String {
    return "application/x-www-form-urlencoded"
  }
  override fun getParamsEncoding(): String? {
    return "utf-8"
  }
  override fun getBody(): ByteArray? {
    try {
      // Only element 0 of payload is read. An empty array makes getJSONObject throw, and that
      // surfaces here as a RuntimeException.
      val body = PushConfig.buildBody(config, payload.getJSONObject(0))
      return body!!.toByteArray(Charset.forName("utf-8"))
    } catch (e: Exception) {
      throw RuntimeException("Encoding not supported: " + "utf-8", e)
    }
  }
}
