/*
 * Replays channel calls given as system properties against a launched MainActivity, printing each
 * reply and the device state after it. Packages named in the installed property are installed
 * before launch, so handlers such as hms_push see them. Each call then goes through Phone.send,
 * and a summary of the screen flags, notification titles and active Telecom connection follows.
 */
package com.example.start

import android.app.Notification
import android.app.NotificationManager
import android.telecom.Connection
import android.view.WindowManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start: Robolectric stands in for the phone and this class for the Dart side. Not part of
 * the test run; see the README for its command.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
  @Test
  fun run() {
    val phone = Phone()
    // A missing property or blank entries install nothing.
    System.getProperty("installed").orEmpty().split(',').map { it.trim() }
      .filter { it.isNotEmpty() }.forEach { phone.install(it) }
    val activity = phone.launch()
    for (line in System.getProperty("calls").orEmpty().split(';').map { it.trim() }) {
      if (line.isEmpty()) continue
      // The limit of 3 keeps spaces inside the argument. "android_call_platform reportIncomingCall
      // callId=c1,callerLabel=Anna" gives channel, method and one argument string. Each line needs
      // at least a channel and a method.
      val words = line.split(Regex("\\s+"), limit = 3)
      val reply = phone.send(activity, words[0], words[1], words.getOrNull(2)?.let(::argument))
      println("${words[0]} ${words[1]} -> $reply")
      println("  screen: ${screen(activity)}; notifications: ${notifications(phone)}; call: ${call()}")
    }
  }

  /**
   * true and false become Booleans. Text with = becomes a map split on commas, so
   * "callId=c1,callerLabel=Anna" gives {callId=c1, callerLabel=Anna}. A pair without = maps to
   * itself, and for a repeated key the last value wins. Any other text stays a String.
   */
  private fun argument(text: String): Any = when {
    text == "true" || text == "false" -> text.toBoolean()
    "=" in text -> text.split(',').associate { it.substringBefore('=') to it.substringAfter('=') }
    else -> text
  }

  private fun screen(activity: MainActivity): String {
    val secure = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0
    val shadow = shadowOf(activity)
    return "secure=$secure showWhenLocked=${shadow.showWhenLocked} turnScreenOn=${shadow.turnScreenOn}"
  }

  private fun notifications(phone: Phone) =
    shadowOf(phone.app.getSystemService(NotificationManager::class.java))
      .allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE) }

  private fun call(): String {
    // With no active connection the summary shows none. Otherwise it shows the address, the quoted
    // display name and the state name, such as RINGING.
    val connection = IncomingCallTelecomBridge.activeConnection ?: return "none"
    return "${connection.address} \"${connection.callerDisplayName}\" " +
      Connection.stateToString(connection.state)
  }
}
