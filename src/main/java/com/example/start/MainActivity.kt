/*
 * Wires four Flutter MethodChannels to native features. The secure_screen channel toggles
 * FLAG_SECURE, hms_push returns HmsPushBridge's token map, and incoming_call_wake lets the
 * activity show over the lock screen and turn the screen on. android_call_platform reports GMS
 * status, drives IncomingCallTelecomBridge and starts or stops the waiting foreground service.
 * Every unknown method name answers notImplemented, and the handlers that return null reply
 * without waiting for their effect to finish.
 */
package com.example.start

import android.content.Intent
import android.os.Build
import android.view.WindowManager
import com.google.android.gms.common.GoogleApiAvailability
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity() {
  override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
    super.configureFlutterEngine(flutterEngine)
    val messenger = flutterEngine.dartExecutor.binaryMessenger

    // Запрет снимков экрана (FLAG_SECURE) по запросу из Dart.
    MethodChannel(messenger, "com.example.start/secure_screen").setMethodCallHandler { call, result ->
      when (call.method) {
        "setSecure" -> {
          // Any argument that is not a Boolean, including null, counts as false, so the flag is
          // cleared.
          val enabled = (call.arguments as? Boolean) ?: false
          // Window flags are changed on the UI thread, and the result is sent without waiting for
          // that to run.
          runOnUiThread {
            if (enabled) {
              window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
            } else {
              window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
            }
          }
          result.success(null)
        }
        else -> result.notImplemented()
      }
    }

    // HMS token bridge
    MethodChannel(messenger, "com.example.start/hms_push").setMethodCallHandler { call, result ->
      when (call.method) {
        "getToken" -> result.success(HmsPushBridge.getToken(this))
        else -> result.notImplemented()
      }
    }

    // Показ поверх экрана блокировки и включение экрана для входящего звонка.
    MethodChannel(messenger, "com.example.start/incoming_call_wake").setMethodCallHandler { call, result ->
      when (call.method) {
        "setEnabled" -> {
          // Same coercion as setSecure: a missing or non-Boolean argument turns the wake flags
          // off.
          val enabled = (call.arguments as? Boolean) ?: false
          setIncomingCallWakeFlags(enabled)
          result.success(null)
        }
        else -> result.notImplemented()
      }
    }

    // Telecom, проверка GMS и foreground service ожидания звонков.
    MethodChannel(messenger, "com.example.start/android_call_platform")
      .setMethodCallHandler { call, result ->
        when (call.method) {
          "gmsAvailability" -> {
            // available is true only for ConnectionResult.SUCCESS; any other code, such as
            // SERVICE_MISSING, gives false, and the raw code is passed on in statusCode.
            val code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
            result.success(
              mapOf(
                "available" to (code == com.google.android.gms.common.ConnectionResult.SUCCESS),
                "statusCode" to code,
              ),
            )
          }
          "registerTelecom" -> result.success(IncomingCallTelecomBridge.register(this))
          "reportIncomingCall" -> {
            val map = call.arguments as? Map<*, *>
            // A missing map or callId key becomes an empty string, so the call address is start:
            // with nothing after it.
            val callId = map?.get("callId")?.toString().orEmpty()
            // If no callerLabel is given, the label falls back to START, the same default
            // StartConnectionService uses.
            val label = map?.get("callerLabel")?.toString() ?: "START"
            result.success(IncomingCallTelecomBridge.reportIncoming(this, callId, label))
          }
          "endTelecomCall" -> {
            // A null argument becomes an empty string, which ends the connection only if its
            // address part is also empty.
            IncomingCallTelecomBridge.endCall(call.arguments?.toString().orEmpty())
            result.success(null)
          }
          "startWaitForeground" -> {
            VoiceCallWaitForegroundService.start(this)
            result.success(null)
          }
          "stopWaitForeground" -> {
            VoiceCallWaitForegroundService.stop(this)
            result.success(null)
          }
          else -> result.notImplemented()
        }
      }
  }

  /**
   * API 27+: setShowWhenLocked / setTurnScreenOn на Activity;
   * ниже — флаги окна FLAG_SHOW_WHEN_LOCKED и FLAG_TURN_SCREEN_ON.
   */
  private fun setIncomingCallWakeFlags(enabled: Boolean) {
    // API 27 (O_MR1) added the Activity methods; older versions need the deprecated window flags
    // in the else branch.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
      setShowWhenLocked(enabled)
      setTurnScreenOn(enabled)
    } else {
      @Suppress("DEPRECATION")
      if (enabled) {
        window.addFlags(
          WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
        )
      } else {
        window.clearFlags(
          WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
        )
      }
    }
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // Replaces the stored intent so later getIntent() calls see the newest launch rather than the
    // first one.
    setIntent(intent)
  }
}
