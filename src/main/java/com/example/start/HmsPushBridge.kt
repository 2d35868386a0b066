package com.example.start

import android.content.Context
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.common.ApiException

/**
 * Возвращает push token HMS (Huawei Mobile Services) через MethodChannel.
 *
 * Важно:
 * - HMS требует корректный `hms_app_id` в `res/values/strings.xml`.
 */
object HmsPushBridge {
  /**
   * Never throws; the result always has "ok" plus either "token" or "error".
   */
  fun getToken(context: Context): Map<String, Any?> {
    return try {
      val appId = context.getString(R.string.hms_app_id)
      // A blank or "0" id counts as unconfigured, so HMS is never called with it.
      if (appId.isBlank() || appId == "0") {
        return mapOf("ok" to false, "error" to "hms_app_id_not_configured")
      }

      // Token запрашивается явно у HmsInstanceId.
      val token = HmsInstanceId.getInstance(context).getToken(appId, "HCM")
      if (token.isNullOrBlank()) {
        mapOf("ok" to false, "error" to "empty_token")
      } else {
        mapOf("ok" to true, "token" to token)
      }
    } catch (e: ApiException) {
      // HMS errors become "api_" plus the numeric status code.
      mapOf("ok" to false, "error" to "api_${e.statusCode}")
    } catch (e: Exception) {
      mapOf("ok" to false, "error" to (e.message ?: "unknown"))
    }
  }
}
