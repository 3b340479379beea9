package com.norteria.smarton

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.webkit.CookieSyncManager
import android.widget.Button
import android.widget.TextView
import com.norteria.smarton.common.MARIA_API_URL
import com.norteria.smarton.common.ORACLE_API_URL
import com.norteria.smarton.common.SharedPreference
import com.norteria.smarton.common.service.NetworkService
import com.norteria.smarton.common.service.RadioService
import com.norteria.smarton.data.roomdb.RoomInstance
import com.norteria.smarton.ui.view.activity.MainActivity
import org.greenrobot.eventbus.EventBus
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.ApiServer
import java.io.File
import java.nio.file.Files
import java.net.ServerSocket

/** Runs the main looper, then on until the condition holds: Rx and Room answer from other threads. */
fun waitFor(timeoutMs: Long = 15000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    // Idles once before the first check, so work already posted runs even when the condition
    // holds. The sleep gives background threads time to post.
    shadowOf(Looper.getMainLooper()).idle()
    while (!condition()) {
        // Fails the test instead of looping forever when the condition never holds.
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** A port on this machine that nothing listens on. */
fun closedPort(): Int = ServerSocket(0).use { it.localPort }

/** Koin, the Room singleton and EventBus's subscribers outlive Robolectric's per-test application: reset them. */
fun resetAppStatics() {
    stopKoin()
    val bus = EventBus.getDefault()
    // EventBus has no public subscriber list, so its private map is read. The keys are copied
    // first because unregister removes from that map.
    val subscribers = EventBus::class.java.getDeclaredField("typesBySubscriber").apply { isAccessible = true }
    (subscribers.get(bus) as Map<*, *>).keys.toList().forEach { bus.unregister(it) }
    val instance = RoomInstance::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    (instance.get(null) as RoomInstance?)?.close()
    // The next test then builds a new database in its own application.
    instance.set(null, null)
}

/**
 * Plays the parts that Android itself plays and Robolectric leaves out: a created WebView allows
 * CookieSyncManager.getInstance(), and binding a service hands its binder to the connection.
 */
fun startHost() {
    val app = RuntimeEnvironment.getApplication()
    // CookieSyncManager.getInstance() throws until an instance has been created.
    CookieSyncManager.createInstance(app)
    for (type in listOf(NetworkService::class.java, RadioService::class.java)) {
        val intent = Intent(app, type)
        // Each service is really created, so the app receives that service's own binder when it
        // binds.
        val binder = Robolectric.buildService(type, intent).create().get().onBind(intent)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, type), binder)
    }
}

/** Starts the server replacement, from stubs/server or from the given apps.json, and points both URLs at it. */
fun startServer(appsJson: String? = null): ApiServer {
    // A custom apps.json goes into a temporary directory, together with a copy of the stock
    // users.json.
    val dir = if (appsJson == null) File("stubs/server") else Files.createTempDirectory("api").toFile().also {
        File(it, "apps.json").writeText(appsJson)
        File("stubs/server/users.json").copyTo(File(it, "users.json"))
    }
    return ApiServer(dir).start().also {
        // Both API URLs point at the one local server.
        MARIA_API_URL = it.url
        ORACLE_API_URL = it.url
    }
}

/** The text of the app's dialog on screen, or null when none shows. */
fun dialogText(): String? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    ?.findViewById<TextView>(R.id.custom_dialog_text)?.text?.toString()

/** Presses a button of the app's dialog on screen. */
fun tapDialog(buttonId: Int = R.id.custom_dialog_ok) {
    ShadowDialog.getLatestDialog().findViewById<Button>(buttonId).performClick()
    // Runs what the click posted before the test checks the result.
    shadowOf(Looper.getMainLooper()).idle()
}

/** The system's list of running tasks, with the given activity class on top. */
fun onTop(activityClass: Class<*>) {
    val app = RuntimeEnvironment.getApplication()
    // The list is replaced, so only this activity is reported as running.
    shadowOf(app.getSystemService(ActivityManager::class.java)).setTasks(listOf(ActivityManager.RunningTaskInfo().apply {
        topActivity = ComponentName(app, activityClass)
    }))
}

/** MainActivity as the splash screen opens it, with or without the push consent dialog. */
fun launchMain(pushPopup: Boolean = false): ActivityController<MainActivity> {
    // Written before the activity is built, so MainActivity sees it when it starts.
    SharedPreference().put("main_push_popup", pushPopup)
    startHost()
    onTop(MainActivity::class.java)
    // waitFor with a true condition only idles the main looper once after setup.
    return Robolectric.buildActivity(MainActivity::class.java).setup().also { waitFor { true } }
}
