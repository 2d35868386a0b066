package com.example.start

import android.app.Application
import android.app.Service
import android.content.pm.PackageInfo
import android.telecom.TelecomManager
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowTelecomManager.CallRequestMode

/**
 * The phone under Robolectric, with the steps a real one takes by itself, and the Dart side's
 * channel calls; shared by StartApp and the tests.
 */
class Phone {
  val app: Application = RuntimeEnvironment.getApplication()
  private val running = mutableMapOf<String, ServiceController<Service>>()

  init {
    // Robolectric's Telecom turns incoming calls away unless told to accept them.
    shadowOf(app.getSystemService(TelecomManager::class.java))
      .setCallRequestMode(CallRequestMode.ALLOW_ALL)
  }

  fun install(packageName: String) =
    shadowOf(app.packageManager).installPackage(PackageInfo().also { it.packageName = packageName })

  fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

  /** Sends a call as the Dart side does, then runs the services that it started. */
  fun send(activity: MainActivity, channel: String, method: String, arguments: Any? = null): Reply {
    val reply = Reply()
    activity.flutterEngine.dartExecutor.binaryMessenger
      .send("com.example.start/$channel", MethodCall(method, arguments), reply)
    runStartedServices()
    return reply
  }

  fun <T : Service> service(type: Class<T>): T? = type.cast(running[type.name]?.get())

  /** Each start request goes to the running instance, or to a new one; stopSelf ends it. */
  private fun runStartedServices() {
    while (true) {
      val intent = shadowOf(app).nextStartedService ?: return
      val name = intent.component!!.className
      val controller = running.getOrPut(name) {
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create()
      }
      controller.get().onStartCommand(intent, 0, 1)
      if (shadowOf(controller.get()).isStoppedBySelf) running.remove(name)?.destroy()
    }
  }
}

/** What the Dart side gets back: the success value, notImplemented, or an error. */
class Reply : MethodChannel.Result {
  var value: Any? = null
  private var text = "no reply"

  override fun success(result: Any?) {
    value = result
    text = result.toString()
  }

  override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
    text = "error $errorCode $errorMessage"
  }

  override fun notImplemented() {
    text = "notImplemented"
  }

  override fun toString() = text
}
