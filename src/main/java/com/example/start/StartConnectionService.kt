/*
 * Lets Telecom create incoming connections for the account registered by
 * IncomingCallTelecomBridge.
 */
package com.example.start

import android.net.Uri
import android.telecom.Connection
import android.telecom.ConnectionRequest
import android.telecom.ConnectionService
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager

/**
 * Системный [ConnectionService] для входящих звонков START.
 */
class StartConnectionService : ConnectionService() {
  /**
   * Publishes the new connection in both static slots before returning it, so that endCall can
   * reach it.
   */
  override fun onCreateIncomingConnection(
    connectionManagerPhoneAccount: PhoneAccountHandle?,
    request: ConnectionRequest?,
  ): Connection {
    val connection = StartConnection()
    StartConnection.active = connection
    IncomingCallTelecomBridge.activeConnection = connection
    val extras = request?.extras
    // Reads the label that reportIncoming put into the extras, or START if it is missing.
    val label = extras?.getString(EXTRA_CALLER_LABEL) ?: "START"
    // The start:<callId> address is kept because endCall matches calls by its scheme-specific
    // part.
    connection.setAddress(request?.address ?: Uri.EMPTY, TelecomManager.PRESENTATION_ALLOWED)
    connection.setCallerDisplayName(label, TelecomManager.PRESENTATION_ALLOWED)
    connection.setRinging()
    return connection
  }

  override fun onCreateIncomingConnectionFailed(
    connectionManagerPhoneAccount: PhoneAccountHandle?,
    request: ConnectionRequest?,
  ) {
    super.onCreateIncomingConnectionFailed(connectionManagerPhoneAccount, request)
  }

  companion object {
    /**
     * Extra keys shared with IncomingCallTelecomBridge.reportIncoming, which writes them.
     */
    const val EXTRA_CALL_ID = "start_call_id"
    const val EXTRA_CALLER_LABEL = "start_caller_label"
  }
}
