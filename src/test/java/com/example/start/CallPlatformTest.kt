/*
 * Drives the android_call_platform channel the way the Dart side would and checks the results in
 * Android: the self-managed Telecom account, the connection as it rings, is answered and is ended,
 * and the wait foreground service with its notification. Every call goes through Phone.send, which
 * also runs any service the handler started. So checks made right after a send already see that
 * service running or stopped.
 */
package com.example.start

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.telecom.Connection
import android.telecom.DisconnectCause
import android.telecom.PhoneAccount
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CallPlatformTest {
  private val phone = Phone()
  private val activity = phone.launch()

  /**
   * Asserts that the handler answered success(true), then takes the connection the bridge holds as
   * active. The tests treat it as the connection just reported.
   */
  private fun report(arguments: Map<String, String>): StartConnection {
    assertEquals(true, phone.send(activity, "android_call_platform", "reportIncomingCall", arguments).value)
    return IncomingCallTelecomBridge.activeConnection!!
  }

  @Test
  fun registerTelecomAddsSelfManagedAccount() {
    assertEquals(true, phone.send(activity, "android_call_platform", "registerTelecom").value)
    // The handle must match the component and account id that registerTelecom used, or no account
    // is found to check.
    val handle = PhoneAccountHandle(ComponentName(activity, StartConnectionService::class.java), "start_gavorun")
    val account = phone.app.getSystemService(TelecomManager::class.java)!!.getPhoneAccount(handle)
    assertEquals("START Говорун", account.label)
    assertTrue(account.hasCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED))
  }

  @Test
  fun reportIncomingCallRingsThroughConnectionService() {
    val call = report(mapOf("callId" to "c1", "callerLabel" to "Anna"))
    assertEquals("start:c1", call.address.toString())
    assertEquals("Anna", call.callerDisplayName)
    assertEquals(Connection.STATE_RINGING, call.state)
    // A report without callerLabel falls back to the display name START.
    assertEquals("START", report(mapOf("callId" to "c2")).callerDisplayName)
  }

  @Test
  fun markAnsweredMakesCallActive() {
    val call = report(mapOf("callId" to "c3"))
    call.markAnswered()
    assertEquals(Connection.STATE_ACTIVE, call.state)
  }

  @Test
  fun endTelecomCallDisconnectsAndClears() {
    report(mapOf("callId" to "c4"))
    val call = report(mapOf("callId" to "c5"))
    // c4 is not the active connection, so ending it must leave c5 ringing. Only ending c5
    // disconnects it with a LOCAL cause and clears the bridge's active connection.
    phone.send(activity, "android_call_platform", "endTelecomCall", "c4")
    assertEquals(Connection.STATE_RINGING, call.state)
    phone.send(activity, "android_call_platform", "endTelecomCall", "c5")
    assertEquals(Connection.STATE_DISCONNECTED, call.state)
    assertEquals(DisconnectCause.LOCAL, call.disconnectCause.code)
    assertNull(IncomingCallTelecomBridge.activeConnection)
  }

  @Test
  fun waitForegroundServiceStartsAndStops() {
    phone.send(activity, "android_call_platform", "startWaitForeground")
    // The start request was already run inside Phone.send, so the service has been created and
    // sits in Phone's running map here.
    val service = phone.service(VoiceCallWaitForegroundService::class.java)!!
    val notification = shadowOf(service).lastForegroundNotification
    assertEquals(VoiceCallWaitForegroundService.CHANNEL_ID, notification.channelId)
    assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
    val notifications = shadowOf(phone.app.getSystemService(NotificationManager::class.java))
    assertEquals(1, notifications.size())
    phone.send(activity, "android_call_platform", "stopWaitForeground")
    // After stopSelf, Phone destroys the service and drops it from its map. The local reference
    // still answers shadow checks, and the notification count falls from 1 to 0.
    assertTrue(shadowOf(service).isStoppedBySelf)
    assertEquals(0, notifications.size())
  }
}
