/*
 * A Telecom connection for one START call that rings when created, uses VoIP audio, and on ending
 * detaches itself from IncomingCallTelecomBridge.
 */
package com.example.start

import android.telecom.Connection
import android.telecom.DisconnectCause

class StartConnection : Connection() {
  init {
    setRinging()
    setAudioModeIsVoip(true)
  }

  fun markAnswered() {
    setActive()
  }

  fun markEnded() {
    setDisconnected(DisconnectCause(DisconnectCause.LOCAL))
    destroy()
    // The reference is checked first so that ending an older connection does not clear a newer
    // one.
    if (IncomingCallTelecomBridge.activeConnection === this) {
      IncomingCallTelecomBridge.activeConnection = null
    }
  }

  companion object {
    var active: StartConnection? = null
  }
}
