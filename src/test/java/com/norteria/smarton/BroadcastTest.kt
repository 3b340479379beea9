/*
 * Robolectric tests of BroadcastActivity that cover several behaviours. They check how it sets up
 * its WebView and orientation from preferences, and how it answers cellular data, back presses,
 * reconnect events and the page's finish call. They also check how radio mode hands playback to
 * RadioService. setUp binds the services, puts the broadcast screen on top and reports Wi-Fi, so a
 * screen loads at once unless a test switches to cellular first.
 */
package com.norteria.smarton

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.webkit.WebSettings
import android.webkit.WebView
import com.norteria.smarton.common.ORACLE_API_URL
import com.norteria.smarton.common.PUSH_CHANNEL_ID
import com.norteria.smarton.common.SharedPreference
import com.norteria.smarton.common.WebViewInterface
import com.norteria.smarton.common.eventbus.BroadcastReconnectEvent
import com.norteria.smarton.common.service.RadioService
import com.norteria.smarton.ui.view.activity.BroadcastActivity
import org.greenrobot.eventbus.EventBus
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
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class BroadcastTest {

    private val liveUrl = "$ORACLE_API_URL/live/view.tg?id=7"
    private lateinit var prefs: SharedPreference

    @Before
    fun setUp() {
        prefs = SharedPreference()
        startHost()
        onTop(BroadcastActivity::class.java)
        network(NetworkCapabilities.TRANSPORT_WIFI)
    }

    @After
    fun tearDown() = resetAppStatics()

    /**
     * Gives the active network a single transport, so the next open() sees only Wi-Fi or only
     * cellular.
     */
    private fun network(transport: Int) {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(transport) })
    }

    private fun open(type: String = "live"): ActivityController<BroadcastActivity> {
        // intent_type goes into preferences as well as the intent, as the bridge's
        // callBroadcasting stores it.
        prefs.put("intent_type", type)
        val intent = Intent(RuntimeEnvironment.getApplication(), BroadcastActivity::class.java)
            .putExtra("intent_url", liveUrl).putExtra("intent_type", type)
        // waitFor { true } idles the main looper once, so work posted during setup has run.
        return Robolectric.buildActivity(BroadcastActivity::class.java, intent).setup().also { waitFor { true } }
    }

    private val BroadcastActivity.webView: WebView get() = findViewById(R.id.broadcastWebView)

    @Test
    fun loadsBroadcastWithAppSettingsAndOrientation() {
        prefs.put("setting_screen_orientation", "vertical")
        val screen = open().get()
        assertEquals(liveUrl, shadowOf(screen.webView).lastLoadedUrl)
        assertTrue(screen.webView.settings.javaScriptEnabled)
        assertTrue(screen.webView.settings.userAgentString.endsWith("APP(NorteriaWebView)"))
        assertTrue(shadowOf(screen.webView).getJavascriptInterface("norteriaApp") is WebViewInterface)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, screen.webView.settings.mixedContentMode)
        // vertical, horizontal and auto map to portrait, landscape and unspecified. Each open()
        // builds a new activity, which reads the preference when created.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.requestedOrientation)

        prefs.put("setting_screen_orientation", "horizontal")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, open().get().requestedOrientation)
        prefs.put("setting_screen_orientation", "auto")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, open().get().requestedOrientation)
    }

    @Test
    fun cellularWithoutAccessAsksAndCloses() {
        network(NetworkCapabilities.TRANSPORT_CELLULAR)
        val screen = open().get()
        assertEquals(screen.getString(R.string.dialog_mobile_data), dialogText())
        // On cellular without network_access nothing loads, and confirming the dialog closes the
        // screen.
        assertNull(shadowOf(screen.webView).lastLoadedUrl)
        tapDialog()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun cellularWithAccessWarnsAndLoads() {
        network(NetworkCapabilities.TRANSPORT_CELLULAR)
        prefs.put("network_access", true)
        val screen = open().get()
        assertEquals(screen.getString(R.string.dialog_mobile_data_warning), dialogText())
        // With network_access the page loads at once and the dialog is only a warning, so
        // confirming it keeps the screen open.
        assertEquals(liveUrl, shadowOf(screen.webView).lastLoadedUrl)
        tapDialog()
        assertFalse(screen.isFinishing)
    }

    @Test
    fun backAsksWithLiveOrVodTextAndCloses() {
        val live = open("live").get()
        assertNull(dialogText())
        live.onBackPressed()
        assertEquals(live.getString(R.string.dialog_broadcast_live_backpress), dialogText())
        // Cancel keeps the live screen open. Confirming on the vod screen below closes it and
        // records back_broadcast.
        tapDialog(R.id.custom_dialog_cancel)
        assertFalse(live.isFinishing)

        val vod = open("vod").get()
        vod.onBackPressed()
        assertEquals(vod.getString(R.string.dialog_broadcast_vod_backpress), dialogText())
        tapDialog()
        assertEquals(true, prefs["back_broadcast", false])
        assertTrue(vod.isFinishing)
    }

    @Test
    fun finishFromPageReloadsOrRedirectsMainScreen() {
        val mainController = launchMain()
        val home = mainController.get().findViewById<WebView>(R.id.homeWebView)
        // The first pass finishes without a redirect and should reload home. The second finishes
        // with a path and should load it under ORACLE_API_URL.
        for (redirect in listOf("", "/mobile/mento.tg?action=main")) {
            mainController.pause().stop()
            val broadcast = open()
            val bridge = shadowOf(broadcast.get().webView).getJavascriptInterface("norteriaApp") as WebViewInterface
            bridge.callRediectUrl(redirect)
            bridge.callBroadcastingFinish()
            assertTrue(broadcast.get().isFinishing)
            broadcast.pause()
            // Main comes back to the front after the broadcast pauses, which is when it acts on
            // what the broadcast left behind.
            mainController.restart().resume()
            // Only the first resume after the broadcast reloads or redirects.
            mainController.pause().resume()
            broadcast.stop().destroy()
        }
        // One reload in total: the redirect pass loads a URL instead, and the extra pause and
        // resume in each pass adds none.
        assertEquals(1, shadowOf(home).reloadInvocations)
        assertEquals("$ORACLE_API_URL/mobile/mento.tg?action=main", shadowOf(home).lastLoadedUrl)
    }

    @Test
    fun reconnectEndsBroadcastAndAsksToReenter() {
        val screen = open().get()
        // This is the event NetworkService posts when connectivity returns while the stored state
        // is not normal.
        EventBus.getDefault().post(BroadcastReconnectEvent())
        waitFor { true }
        // The page is told to exit through a javascript: URL and a dialog asks to re-enter.
        // Confirming it closes the screen.
        assertEquals("javascript:exit_broadcast()", shadowOf(screen.webView).lastLoadedUrl)
        assertEquals(screen.getString(R.string.dialog_reconnect_broadcast), dialogText())
        tapDialog()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun radioModeKeepsPlayingInForeground() {
        prefs.put("setting_radio", true)
        val controller = open("vod")
        val screen = controller.get()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        assertEquals(RadioService::class.java.name, app.nextStartedService.component!!.className)

        // Stopping the activity moves playback to the foreground service. Its notification uses
        // the push channel, and the page's video is told to keep playing.
        controller.pause().stop()
        val radio = shadowOf(screen.radioService)
        assertEquals(PUSH_CHANNEL_ID, radio.lastForegroundNotification.channelId)
        assertEquals("javascript:document.querySelector('video').play();", shadowOf(screen.webView).lastLoadedUrl)
        // The WebView survives the stop so audio continues, unlike in
        // withoutRadioModeStopEndsThePage.
        assertFalse(shadowOf(screen.webView).wasDestroyCalled())

        controller.restart()
        // Returning to the screen takes the service out of the foreground.
        assertTrue(radio.isForegroundStopped)
    }

    @Test
    fun withoutRadioModeStopEndsThePage() {
        val controller = open("live")
        val webView = controller.get().webView
        // Without radio mode, a stop exits the broadcast in the page, destroys the WebView and
        // unbinds the service connection.
        controller.pause().stop()
        assertEquals("javascript:exit_broadcast()", shadowOf(webView).lastLoadedUrl)
        assertTrue(shadowOf(webView).wasDestroyCalled())
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).unboundServiceConnections.contains(controller.get().connection))
    }
}
