package app.push.net

import android.content.Context
import org.json.JSONObject
import java.net.URLEncoder

/**
 * Push settings, kept in the preferences file named after the package (the file GDUtils.setVal
 * writes).
 */
class PushConfig(val context: Context?) {
  /**
   * Null when context is null; then getValue returns null and setValue does nothing.
   */
  val packageName: String? = context?.packageName

  fun getValue(key: String): String? {
    return context?.getSharedPreferences(packageName, Context.MODE_PRIVATE)?.getString(key, null)
  }

  /** A null value removes the key. */
  fun setValue(key: String, value: String?) {
    // commit writes synchronously, so the value is stored by the time setValue returns.
    context?.getSharedPreferences(packageName, Context.MODE_PRIVATE)?.edit()?.putString(key, value)?.commit()
  }

  companion object {
    /** The reply to a report is read as a JSON array. */
    fun buildHeaders(config: PushConfig): MutableMap<String, String> {
      return hashMapOf("Accept" to "application/json")
    }

    /** Each key of json as key=value, URL-encoded in UTF-8 and joined with &; null for a null json. */
    fun buildBody(config: PushConfig, json: JSONObject?): String? {
      // An empty json gives an empty string, not null. Example: {"a": "x y"} gives "a=x+y".
      return json?.keys()?.asSequence()?.joinToString("&") { key ->
        URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(json.get(key).toString(), "UTF-8")
      }
    }
  }
}
