package com.norteria.smarton

import android.app.NotificationManager
import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norteria.smarton.common.AcademyFragment_URL
import com.norteria.smarton.common.ForeignFragment_URL
import com.norteria.smarton.common.HomeFragment_URL
import com.norteria.smarton.common.MentoFragment_URL
import com.norteria.smarton.common.SettingFragment_URL
import com.norteria.smarton.common.SharedPreference
import com.norteria.smarton.common.WebViewInterface
import com.norteria.smarton.common.service.NetworkService
import com.norteria.smarton.ui.view.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import server.ApiServer

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private lateinit var server: ApiServer
    private lateinit var prefs: SharedPreference
    private lateinit var controller: ActivityController<MainActivity>

    @Before
    fun setUp() {
        prefs = SharedPreference()
        // The token is stored before launch, so registrations are filed under "token-main".
        prefs.put("firebase_token", "token-main")
        server = startServer()
    }

    @After
    fun tearDown() {
        server.stop()
        resetAppStatics()
    }

    /**
     * Keeps the controller for tests that drive the lifecycle or configuration changes.
     */
    private fun launch(pushPopup: Boolean = false): MainActivity {
        controller = launchMain(pushPopup)
        return controller.get()
    }

    private fun MainActivity.webView(id: Int): WebView = findViewById(id)

    @Test
    fun tabsShowTheirPagesAndLandscapeHidesTabBar() {
        val main = launch()
        val home = main.webView(R.id.homeWebView)
        assertEquals(HomeFragment_URL, shadowOf(home).lastLoadedUrl)
        assertTrue(home.settings.javaScriptEnabled)
        assertTrue(home.settings.userAgentString.endsWith("APP(NorteriaWebView)"))
        assertTrue(shadowOf(home).getJavascriptInterface("norteriaApp") is WebViewInterface)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, home.settings.mixedContentMode)

        val bottom = main.findViewById<BottomNavigationView>(R.id.mainBottom)
        // Each tab maps to its WebView and the URL that view loads by GET.
        for ((tab, page) in listOf(R.id.tab_mento to (R.id.mentoWebView to MentoFragment_URL),
                R.id.tab_academy to (R.id.academyWebView to AcademyFragment_URL),
                R.id.tab_foreign to (R.id.foreignWebView to ForeignFragment_URL))) {
            bottom.selectedItemId = tab
            waitFor { true }
            assertEquals(page.second, shadowOf(main.webView(page.first)).lastLoadedUrl)
        }
        // The settings tab loads by postUrl, so it is read from the DeviceWebView shadow rather
        // than lastLoadedUrl.
        bottom.selectedItemId = R.id.tab_setting
        waitFor { true }
        assertEquals(SettingFragment_URL, main.webView(R.id.settingWebView).posted.lastPostUrl)

        // Landscape hides the tab bar; portrait shows it again.
        controller.configurationChange(Configuration(main.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        assertEquals(View.GONE, bottom.visibility)
        controller.configurationChange(Configuration(main.resources.configuration).apply { orientation = Configuration.ORIENTATION_PORTRAIT })
        assertEquals(View.VISIBLE, bottom.visibility)
    }

    @Test
    fun agreeingToPushRegistersRcvPushY() {
        launch(pushPopup = true)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_push_agree), dialogText())
        // Agreeing stores Y, turns on notifications and vibration, registers RCV_PUSH and clears
        // main_push_popup.
        tapDialog()

        assertEquals("Y", prefs["reg_push_rcv_push", ""])
        assertEquals(true, prefs["setting_notification", false])
        assertEquals(true, prefs["setting_vibrate", false])
        // Registration is asynchronous, so the test waits for the stored type before reading the
        // server.
        waitFor { prefs["reg_push_type", ""] == "RCV_PUSH" }
        assertEquals("RCV_PUSH", server.registrations["token-main"]!!.type)
        assertEquals("Y", server.registrations["token-main"]!!.rcvPush)
        assertEquals(false, prefs["main_push_popup", true])
    }

    @Test
    fun cancellingPushStoresNAndToastsAndIsNotAskedAgain() {
        launch(pushPopup = true)
        // Cancelling stores N, shows a toast and sends nothing to the server.
        tapDialog(R.id.custom_dialog_cancel)

        assertEquals("N", prefs["reg_push_rcv_push", ""])
        assertEquals(false, prefs["setting_notification", true])
        assertEquals(false, prefs["setting_vibrate", true])
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_push_pop_cancel), ShadowToast.getTextOfLatestToast())
        assertTrue(server.registrations.isEmpty())

        // Once answered, a fresh main screen shows no push dialog.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertNull(dialogText())
    }

    @Test
    fun settingsPagePostsStoredValues() {
        prefs.put("network_access", true)
        prefs.put("reg_push_rcv_push", "Y")
        prefs.put("setting_radio", true)
        prefs.put("current_version", "1.0.0")
        prefs.put("market_version", "1.1.0")
        prefs.put("setting_screen_orientation", "vertical")
        val main = launch()
        main.findViewById<BottomNavigationView>(R.id.mainBottom).selectedItemId = R.id.tab_setting
        waitFor { true }

        // Names and order must match exactly. Flags unset in prefs go as false, and pushSetup=true
        // comes from reg_push_rcv_push "Y". The page URL is repeated as rUrl.
        val query = "corp=tg&networkAccess=true&autoLogin=false&pushSetup=true&radioMode=true&notificationSetup=false" +
            "&vibrateSetup=false&currentVersion=1.0.0&marketVersion=1.1.0&screenOrientation=vertical" +
            "&chromeVersion=0.0.0&webviewVersion=0.0.0&rUrl=$SettingFragment_URL"
        assertEquals(query, main.webView(R.id.settingWebView).posted.lastPostData)
        // The URL and body are saved so they can be posted again after network loss.
        assertEquals(SettingFragment_URL, prefs["webview_current_url", ""])
        assertEquals(query, prefs["webview_current_url_param", ""])
        val notifications = main.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Opening settings creates the push channel and sets push_channel_check.
        assertEquals(1, notifications.notificationChannels.size)
        assertEquals("norteria_push_channel", notifications.notificationChannels[0].id)
        assertEquals(true, prefs["push_channel_check", false])

        // With push_channel_check already true, reopening settings does not recreate a deleted
        // channel.
        notifications.deleteNotificationChannel("norteria_push_channel")
        main.findViewById<BottomNavigationView>(R.id.mainBottom).selectedItemId = R.id.tab_home
        main.findViewById<BottomNavigationView>(R.id.mainBottom).selectedItemId = R.id.tab_setting
        waitFor { true }
        assertTrue(notifications.notificationChannels.isEmpty())
    }

    @Test
    fun backClosesChildWindowThenGoesBackThenAsksToKill() {
        val main = launch()
        val home = main.webView(R.id.homeWebView)
        // A child WebView on home is an open popup. Back closes it by script before anything else.
        val child = WebView(main)
        home.addView(child)
        main.onBackPressedDispatcher.onBackPressed()
        assertEquals("javascript:self.close();", shadowOf(child).lastLoadedUrl)

        home.removeAllViews()
        shadowOf(home).pushEntryToHistory(HomeFragment_URL)
        shadowOf(home).pushEntryToHistory("$HomeFragment_URL?page=2")
        // With history, back goes back one page. With none left, it asks whether to kill the app.
        main.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(home).goBackInvocations)
        assertFalse(home.canGoBack())

        main.onBackPressedDispatcher.onBackPressed()
        assertEquals(main.getString(R.string.dialog_kill_application), dialogText())
        tapDialog(R.id.custom_dialog_cancel)
        assertNull(dialogText())
        assertFalse(main.isFinishing)
    }

    @Test
    fun networkServiceIsBoundAndStartedUntilDestroy() {
        launch()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // NetworkService is started and bound at launch; destroy stops and unbinds it.
        assertEquals(NetworkService::class.java.name, app.nextStartedService.component!!.className)
        assertEquals(1, app.boundServiceConnections.size)

        controller.pause().stop().destroy()
        assertEquals(NetworkService::class.java.name, app.nextStoppedService.component!!.className)
        assertEquals(1, app.unboundServiceConnections.size)
    }
}
