/*
 * Checks MainActivity's four platform channels from the Dart side's view: each channel is
 * registered, secure_screen toggles FLAG_SECURE, hms_push returns a stable token only with HMS
 * Core present, incoming_call_wake shows over the lock screen, and gmsAvailability reports the
 * Play Services code. Every test launches a fresh activity through Phone, and each reply is read
 * either as its success value or as its reply text. The last tests check intent replacement and a
 * few helper calls.
 */
package com.example.start

import android.content.Intent
import android.view.WindowManager.LayoutParams.FLAG_SECURE
import androidx.transition.`ViewUtilsApi19$$ExternalSyntheticApiModelOutline0` as Synthetic
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.huawei.hms.aaid.HmsInstanceId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sk.velvanex.otaupdate.JobWorkItemFactory

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  private val phone = Phone()

  @Test
  fun launcherStartsMainActivityWithItsFourChannels() {
    val launch = phone.app.packageManager.getLaunchIntentForPackage(phone.app.packageName)!!
    assertEquals(MainActivity::class.java.name, launch.component!!.className)
    val activity = phone.launch()
    // BinaryMessenger answers notImplemented when no handler is registered for a channel. So a
    // reply text other than notImplemented shows that the channel exists and accepts this method.
    for ((channel, method) in listOf(
      "secure_screen" to "setSecure", "hms_push" to "getToken",
      "incoming_call_wake" to "setEnabled", "android_call_platform" to "gmsAvailability",
    )) {
      assertNotEquals(channel, "notImplemented", phone.send(activity, channel, method).toString())
    }
  }

  @Test
  fun secureScreenSetsAndClearsFlagSecure() {
    val activity = phone.launch()
    val secure = { activity.window.attributes.flags and FLAG_SECURE != 0 }
    phone.send(activity, "secure_screen", "setSecure", true)
    assertTrue(secure())
    phone.send(activity, "secure_screen", "setSecure", false)
    assertFalse(secure())
    phone.send(activity, "secure_screen", "setSecure", true)
    // A non-Boolean argument such as the string yes must clear the flag set just before, not leave
    // it or set it.
    phone.send(activity, "secure_screen", "setSecure", "yes")
    assertFalse(secure())
    // An unknown method on a known channel is expected to reach notImplemented through the
    // handler.
    assertEquals("notImplemented", phone.send(activity, "secure_screen", "lock").toString())
  }

  @Test
  fun hmsTokenNeedsHmsCoreAndStaysTheSame() {
    val activity = phone.launch()
    // With no com.huawei.hwid package, getToken throws ApiException with HMS_CORE_NOT_INSTALLED.
    // The handler is expected to turn that into ok false and the error api_ followed by the code,
    // for example api_1.
    val missing = phone.send(activity, "hms_push", "getToken").value
    assertEquals(mapOf("ok" to false, "error" to "api_${HmsInstanceId.HMS_CORE_NOT_INSTALLED}"), missing)
    phone.install("com.huawei.hwid")
    val first = phone.send(activity, "hms_push", "getToken").value as Map<*, *>
    assertEquals(true, first["ok"])
    assertNotNull(first["token"])
    // The token is stored in shared preferences under appId/scope, so a second call reads it back
    // instead of making a new random one.
    assertEquals(first, phone.send(activity, "hms_push", "getToken").value)
  }

  @Test
  fun incomingCallWakeShowsOverLockScreen() {
    val activity = phone.launch()
    val shadow = shadowOf(activity)
    phone.send(activity, "incoming_call_wake", "setEnabled", true)
    assertTrue(shadow.showWhenLocked && shadow.turnScreenOn)
    phone.send(activity, "incoming_call_wake", "setEnabled", false)
    assertFalse(shadow.showWhenLocked || shadow.turnScreenOn)
  }

  @Test
  fun gmsAvailabilityPassesPlayServicesCode() {
    val activity = phone.launch()
    // Play Services is not reported as SUCCESS here, and this assertion guards that. Otherwise the
    // expected available false would not follow from the code.
    val code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity)
    assertNotEquals(ConnectionResult.SUCCESS, code)
    assertEquals(
      mapOf("available" to false, "statusCode" to code),
      phone.send(activity, "android_call_platform", "gmsAvailability").value,
    )
  }

  @Test
  fun newIntentReplacesGetIntent() {
    // setup runs the activity through create and resume before the new intent is delivered.
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val newest = Intent("newest")
    controller.newIntent(newest)
    // getIntent must return the intent delivered last, not the launch intent.
    assertSame(newest, controller.get().intent)
  }

  @Test
  fun syntheticHelpersAndJobWorkItem() {
    val intent = Intent("work")
    // The work item must carry the same Intent instance it was built from.
    assertSame(intent, JobWorkItemFactory.createJobWorkItem(intent).intent)
    JobWorkItemFactory.noOp()
    val activity = phone.launch()
    assertSame(activity.onBackInvokedDispatcher, Synthetic.m(activity))
    assertEquals("start.binder", Synthetic.m("start.binder").interfaceDescriptor)
    val parent = javaClass.classLoader
    assertSame(parent, Synthetic.m("", parent).parent)
    Synthetic.m()
  }
}
