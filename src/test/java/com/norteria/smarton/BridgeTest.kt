/*
 * Robolectric tests that call the norteriaApp bridge of MainActivity's home WebView directly. They
 * check what each call leaves behind: preference values, toasts, started activities, cookies, and
 * push registrations recorded by the stub ApiServer. setUp starts the server before launching
 * MainActivity, so both API URLs already point at it. tearDown stops the server and resets app
 * statics so the next test starts fresh.
 */
package com.norteria.smarton

import android.provider.Settings
import android.webkit.CookieManager
import android.webkit.WebView
import com.norteria.smarton.common.ORACLE_API_URL
import com.norteria.smarton.common.SharedPreference
import com.norteria.smarton.common.WebViewInterface
import com.norteria.smarton.ui.view.activity.BroadcastActivity
import com.norteria.smarton.ui.view.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.ApiServer

@RunWith(RobolectricTestRunner::class)
class BridgeTest {

    private lateinit var server: ApiServer
    private lateinit var prefs: SharedPreference
    private lateinit var main: MainActivity
    private lateinit var bridge: WebViewInterface

    @Before
    fun setUp() {
        server = startServer()
        prefs = SharedPreference()
        main = launchMain().get()
        // The bridge is the object MainActivity registered under "norteriaApp". Calling it
        // directly bypasses any page JavaScript.
        bridge = shadowOf(main.findViewById<WebView>(R.id.homeWebView)).getJavascriptInterface("norteriaApp") as WebViewInterface
    }

    @After
    fun tearDown() {
        server.stop()
        resetAppStatics()
    }

    /**
     * Text of the latest toast, or null when none has been shown.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun loginStoresCredentialsAndLogoutClearsThem() {
        bridge.callLoginTask("login", "investor01", "secret")
        assertEquals("investor01", prefs["login_id", ""])
        assertEquals("secret", prefs["login_pwd", ""])
        assertEquals("SUCCESS", prefs["webview_login_status", ""])

        prefs.put("auto_login", true)
        // A session cookie is planted first, so the null assertion proves logout cleared the API
        // URL's cookies and not merely that none existed.
        CookieManager.getInstance().setCookie(ORACLE_API_URL, "JSESSIONID=abc")
        bridge.callLoginTask("logout", "", "")
        assertEquals(false, prefs["auto_login", true])
        // The "x" default would come back if the key were removed, so getting "" shows logout
        // stores an empty string.
        assertEquals("", prefs["login_id", "x"])
        assertNull(CookieManager.getInstance().getCookie(ORACLE_API_URL))
    }

    @Test
    fun settingTaskStoresFlagsAndToasts() {
        bridge.callSettingTask("autoLogin", true)
        assertEquals(true, prefs["auto_login", false])
        assertEquals(main.getString(R.string.toast_auto_login_reg), toast())
        bridge.callSettingTask("autoLogin", false)
        assertEquals(main.getString(R.string.toast_auto_login_unreg), toast())

        bridge.callSettingTask("networkAccess", true)
        assertEquals(true, prefs["network_access", false])
        assertEquals(main.getString(R.string.toast_network_reg), toast())
        bridge.callSettingTask("networkAccess", false)
        assertEquals(main.getString(R.string.toast_network_unreg), toast())

        bridge.callSettingTask("radioMode", true)
        assertEquals(true, prefs["setting_radio", false])
    }

    @Test
    fun pushSetupRegistersAtServerAndToastsOnce() {
        prefs.put("firebase_token", "token-bridge")
        bridge.callSettingTask("pushSetup", true)
        // Registration answers from another thread, so waitFor keeps idling the looper until both
        // the server record and the toast appear.
        waitFor { server.registrations["token-bridge"] != null && toast() != null }
        assertEquals("RCV_PUSH", server.registrations["token-bridge"]!!.type)
        assertEquals("Y", server.registrations["token-bridge"]!!.rcvPush)
        assertEquals(main.getString(R.string.toast_push_agree), toast())
        assertEquals(false, prefs["set_push_marketing", true])

        bridge.callSettingTask("pushSetup", false)
        // A count of 2 pins exactly one toast per pushSetup call.
        waitFor { server.registrations["token-bridge"]!!.rcvPush == "N" && ShadowToast.shownToastCount() == 2 }
        assertEquals(main.getString(R.string.toast_push_degree), toast())
        // regPushCheck registers Y again but shows no toast: the count stays at 2. Waiting on
        // reg_push_rcv_push shows the request has finished.
        bridge.regPushCheck(true, main)
        waitFor { prefs["reg_push_rcv_push", ""] == "Y" }
        assertEquals("Y", server.registrations["token-bridge"]!!.rcvPush)
        assertEquals(2, ShadowToast.shownToastCount())
    }

    @Test
    fun screenSettingStoresOrientation() {
        // Each row holds the bridge argument, the stored value and the toast text. "sensor" is
        // stored as "auto", which BroadcastTest shows becomes an unspecified orientation.
        for ((type, stored, text) in listOf(Triple("vertical", "vertical", R.string.toast_screen_vertical),
                Triple("horizontal", "horizontal", R.string.toast_screen_horizontal),
                Triple("sensor", "auto", R.string.toast_screen_auto))) {
            bridge.callScreenSettingTask(type)
            assertEquals(stored, prefs["setting_screen_orientation", ""])
            assertEquals(main.getString(text), toast())
        }
    }

    @Test
    fun deviceSettingOpensNotificationChannelSettings() {
        prefs.put("package_name", main.packageName)
        bridge.callDeviceSetting()
        val intent = shadowOf(main).nextStartedActivity
        // The intent opens the notification settings of the push channel itself rather than the
        // app's general page.
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, intent.action)
        assertEquals("norteria_push_channel", intent.getStringExtra(Settings.EXTRA_CHANNEL_ID))
        assertEquals(main.packageName, intent.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }

    @Test
    fun loginInitAndRedirectUrl() {
        prefs.put("login_id", "investor01")
        prefs.put("auto_login", true)
        bridge.callLoginInit()
        assertEquals("", prefs["login_id", "x"])
        assertEquals(false, prefs["auto_login", true])

        // A non-empty redirect is stored and sets back_broadcast. An empty one stores "" and
        // leaves back_broadcast false. Both are read with defaults that differ from the expected
        // value, so a missing key would fail.
        bridge.callRediectUrl("/mobile/mento.tg")
        assertEquals("/mobile/mento.tg", prefs["back_redirect_url", ""])
        assertEquals(true, prefs["back_broadcast", false])
        prefs.put("back_broadcast", false)
        bridge.callRediectUrl("")
        assertEquals("", prefs["back_redirect_url", "x"])
        assertEquals(false, prefs["back_broadcast", true])
    }

    @Test
    fun appUpdateOpensStoreForPackage() {
        // An empty package name starts no activity, while a real one opens the market details URI
        // for that id.
        bridge.goAppUpdate("")
        assertNull(shadowOf(main).nextStartedActivity)
        bridge.goAppUpdate("com.norteria.smarton")
        assertEquals("market://details?id=com.norteria.smarton", shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun broadcastingOpensBroadcastScreen() {
        // The relative path gets ORACLE_API_URL in front, and both the URL and the type go into
        // the intent extras and into the broadcast_url and intent_type preferences.
        bridge.callBroadcasting("/live/view.tg?id=7", "vod")
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(1000, started.requestCode)
        assertEquals(BroadcastActivity::class.java.name, started.intent.component!!.className)
        assertEquals(ORACLE_API_URL + "/live/view.tg?id=7", started.intent.getStringExtra("intent_url"))
        assertEquals("vod", started.intent.getStringExtra("intent_type"))
        assertEquals(ORACLE_API_URL + "/live/view.tg?id=7", prefs["broadcast_url", ""])
        assertEquals("vod", prefs["intent_type", ""])
    }
}
