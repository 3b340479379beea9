package com.norteria.smarton.start

import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Looper
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import com.norteria.smarton.R
import com.norteria.smarton.common.MARIA_API_URL
import com.norteria.smarton.common.ORACLE_API_URL
import com.norteria.smarton.startHost
import com.norteria.smarton.ui.view.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.ApiServer

/**
 * Starts the app in its host (Robolectric) as a user starts it: the launcher activity of the
 * manifest, against the server replacement. It plays the system's part (permission requests are
 * granted) and the user's (each dialog is confirmed), and prints each screen until the main
 * screen is up.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        // Both base URLs point at one server, so the version check and the web pages are answered
        // by the same process.
        val server = ApiServer().start()
        MARIA_API_URL = server.url
        ORACLE_API_URL = server.url
        println("server replacement: ${server.url}")

        val app = RuntimeEnvironment.getApplication()
        startHost()
        // Starts from the manifest's launcher activity; the !! fails the run if the package has
        // none.
        var activity: Activity = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // The shadows keep returning the last dialog, permission request and URL until a newer one
        // replaces them, so these sets let each one be acted on and printed once.
        val shownDialogs = mutableSetOf<Dialog>()
        val answered = mutableSetOf<Any>()
        var served = 0
        var quietRounds = 0
        val loadedUrls = mutableSetOf<String>()
        // Wall-clock budget of 60 s; if the loop runs out, the error at the end fails the run.
        val end = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < end) {
            // Runs the tasks posted to the main looper, so results handed back from background
            // work reach the activity.
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).lastRequestedPermission?.takeIf { answered.add(it) }?.let { request ->
                shadowOf(app).grantPermissions(*request.requestedPermissions)
                println("system: permissions granted ${request.requestedPermissions.joinToString()}")
                // Robolectric records the request but never answers it, so the result is delivered
                // by hand with every permission granted.
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
            }
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && shownDialogs.add(it) }?.let { dialog ->
                println("dialog: ${dialog.findViewById<TextView>(R.id.custom_dialog_text).text}")
                val ok = dialog.findViewById<Button>(R.id.custom_dialog_ok)
                println("tapped: ${ok.text}")
                ok.performClick()
            }
            // Only intents naming a component are launched as the next screen; implicit ones such
            // as browser or store links are consumed and dropped, and the previous activity is
            // simply replaced.
            shadowOf(activity).nextStartedActivity?.takeIf { it.component != null }?.let { activity = launch(it) }
            activity.window.decorView.findViewsOfType(WebView::class.java).forEach { webView ->
                shadowOf(webView).lastLoadedUrl?.takeIf { loadedUrls.add(it) }?.let { println("webview loads: $it") }
            }
            // served counts the requests already printed, so each round prints only the new ones.
            while (server.requests.size > served) println("server request: ${server.requests[served++]}")
            // quietRounds is not reset when the condition fails, so the 51 qualifying rounds need
            // not be consecutive. At 20 ms sleep each, that is at least about a second of the main
            // screen showing a loaded WebView with no dialog open.
            if (activity is MainActivity && loadedUrls.isNotEmpty() && ShadowDialog.getLatestDialog()?.isShowing != true) {
                if (++quietRounds > 50) {
                    println("main screen is up")
                    server.stop()
                    return
                }
            }
            Thread.sleep(20)
        }
        error("the main screen did not come up")
    }

    private fun launch(intent: android.content.Intent): Activity {
        // setup() takes the activity through create, start, resume and visible, as a normal launch
        // would, with the starting intent attached.
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        println("screen: ${activity.javaClass.simpleName}")
        return activity
    }

    /**
     * Depth-first walk of the view tree, collecting every view of the given type.
     */
    private fun <T> android.view.View.findViewsOfType(type: Class<T>): List<T> = when {
        type.isInstance(this) -> listOf(type.cast(this))
        this is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).findViewsOfType(type) }
        else -> emptyList()
    }
}
