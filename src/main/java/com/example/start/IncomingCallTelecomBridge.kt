/*
 * Registers a self-managed Telecom phone account for StartConnectionService and reports incoming
 * calls through it. The system then builds the StartConnection, which the service stores in
 * activeConnection so that endCall can find it by call id. Every failure returns false instead of
 * throwing.
 */
package com.example.start

import android.content.ComponentName
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.telecom.PhoneAccount
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager

/**
 * Интеграция с [android.telecom.ConnectionService] для входящих звонков START.
 */
object IncomingCallTelecomBridge {
  /**
   * Set only after registerPhoneAccount succeeds; reportIncoming registers lazily while it is
   * null.
   */
  private var phoneAccountHandle: PhoneAccountHandle? = null

  fun register(context: Context): Boolean {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false
    return try {
      val tm = context.getSystemService(TelecomManager::class.java) ?: return false
      val component = ComponentName(context, StartConnectionService::class.java)
      val handle = PhoneAccountHandle(component, "start_gavorun")
      val accountBuilder = PhoneAccount.builder(handle, "START Говорун")
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // A self-managed account makes the app show its own call UI instead of the system dialer.
        accountBuilder.setCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED)
      }
      val account = accountBuilder.build()
      tm.registerPhoneAccount(account)
      phoneAccountHandle = handle
      true
    } catch (_: Exception) {
      false
    }
  }

  fun reportIncoming(context: Context, callId: String, callerLabel: String): Boolean {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false
    if (phoneAccountHandle == null && !register(context)) return false
    val handle = phoneAccountHandle ?: return false
    return try {
      val tm = context.getSystemService(TelecomManager::class.java) ?: return false
      val extras = Bundle().apply {
        putString(StartConnectionService.EXTRA_CALL_ID, callId)
        putString(StartConnectionService.EXTRA_CALLER_LABEL, callerLabel)
        // The address becomes start:<callId>, for example start:abc, whose scheme-specific part
        // abc is what endCall compares against.
        putParcelable(
          TelecomManager.EXTRA_INCOMING_CALL_ADDRESS,
          Uri.fromParts("start", callId, null),
        )
      }
      // The system answers by calling StartConnectionService.onCreateIncomingConnection with these
      // extras and this address.
      tm.addNewIncomingCall(handle, extras)
      true
    } catch (_: Exception) {
      false
    }
  }

  fun endCall(callId: String) {
    // Ends the connection only when its start:<callId> address names this call.
    activeConnection?.takeIf { it.address?.schemeSpecificPart == callId }?.markEnded()
  }

  /**
   * Written by StartConnectionService; StartConnection.markEnded clears it only while it still
   * points at that connection.
   */
  var activeConnection: StartConnection? = null
}
