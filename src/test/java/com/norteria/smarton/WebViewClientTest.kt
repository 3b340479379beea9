/*
 * Drives the home WebView's client in MainActivity directly with URLs and page commits, and checks
 * where each URL ends up: an external app or store page, a started intent, a GET or POST inside
 * the WebView, or a permission request. Each test starts a fresh ApiServer and activity. setUp
 * reads the client off the WebView after launch, so it is the client the activity installed. The
 * login tests answer the client's isLogin() JavaScript by hand, then check the auto-login URL, the
 * stored preferences and the push registration the server received.
 */
package com.norteria.smarton

import android.Manifest
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import com.norteria.smarton.common.HomeFragment_URL
import com.norteria.smarton.common.ORACLE_API_URL
import com.norteria.smarton.common.SharedPreference
import com.norteria.smarton.ui.view.activity.BroadcastActivity
import com.norteria.smarton.ui.view.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ApiServer

@RunWith(RobolectricTestRunner::class)
class WebViewClientTest {

    private lateinit var server: ApiServer
    private lateinit var prefs: SharedPreference
    private lateinit var main: MainActivity
    private lateinit var home: WebView
    private lateinit var client: WebViewClient

    @Before
    fun setUp() {
        // Order matters: the server and preferences exist before MainActivity is launched, and the
        // client can only be read once the activity has set up its WebView.
        server = startServer()
        prefs = SharedPreference()
        main = launchMain().get()
        home = main.findViewById(R.id.homeWebView)
        client = shadowOf(home).webViewClient
    }

    @After
    fun tearDown() {
        server.stop()
        resetAppStatics()
    }

    /**
     * Follows the WebViewClient contract: true means the client handled the URL itself and the
     * WebView loads nothing, false means the WebView loads it.
     */
    private fun route(url: String) = client.shouldOverrideUrlLoading(home, url)

    private fun started() = shadowOf(main).nextStartedActivity

    /**
     * Registers the package with the shadow package manager, so the code under test sees it as
     * installed with this versionName.
     */
    private fun install(packageName: String, version: String = "1.0") =
        shadowOf(main.packageManager).installPackage(PackageInfo().apply { this.packageName = packageName; versionName = version })

    @Test
    fun intentLinkOpensItsAppOrStorePage() {
        val link = "intent://open?code=7#Intent;scheme=partnerapp;package=com.example.partner;end"
        assertTrue(route(link))
        assertEquals("market://details?id=com.example.partner", started().dataString)

        shadowOf(main.packageManager).addResolveInfoForIntent(Intent.parseUri(link, Intent.URI_INTENT_SCHEME),
            ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = "com.example.partner"; name = "Main" } })
        assertTrue(route(link))
        assertEquals("partnerapp://open?code=7", started().dataString)
    }

    @Test
    fun intentLinkWithoutDataOrAppStaysOnPage() {
        // With checkActivities on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, so both asserts pass only if the client returns true without
        // that exception escaping.
        shadowOf(main.application).checkActivities(true)
        assertTrue(route("intent:#Intent;action=android.intent.action.SEND;end"))
        assertTrue(route("intent://open#Intent;scheme=nosuchapp;end"))
    }

    @Test
    fun marketAndOutsideLinksLeaveTheApp() {
        // A market link is started as an implicit browsable intent (no component), leaving the
        // choice of handler to the system.
        assertTrue(route("market://details?id=com.example.partner"))
        val market = started()
        assertTrue(market.hasCategory(Intent.CATEGORY_BROWSABLE))
        assertNull(market.component)

        // YouTube and Kakao channel links leave the WebView as ACTION_VIEW intents. The Kakao one
        // also carries FLAG_ACTIVITY_NEW_TASK.
        assertTrue(route("https://m.youtube.com/watch?v=1"))
        assertEquals("https://m.youtube.com/watch?v=1", started().dataString)
        assertTrue(route("https://pf.kakao.com/_abc"))
        val kakao = started()
        assertEquals(Intent.ACTION_VIEW, kakao.action)
        assertTrue(kakao.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun webPagesLoadInTheWebView() {
        // news.tg is loaded with loadUrl, while the notification and login pages are POSTed to the
        // same URL with an empty body.
        assertTrue(route("$ORACLE_API_URL/mobile/news.tg"))
        assertEquals("$ORACLE_API_URL/mobile/news.tg", shadowOf(home).lastLoadedUrl)

        for (page in listOf("/jusikon/views/notification.do", "/mobile/member.tg?action=login_page")) {
            assertTrue(route(ORACLE_API_URL + page))
            assertEquals(ORACLE_API_URL + page, home.posted.lastPostUrl)
            assertEquals("", home.posted.lastPostData)
        }

        // The settings page is POSTed with a form built from preferences and installed packages.
        // reg_push_rcv_push "Y" gives pushSetup=true, the installed Chrome and WebView give
        // chromeVersion=120.0 and webviewVersion=121.0, and every other field keeps its default.
        install("com.android.chrome", "120.0")
        install("com.google.android.webview", "121.0")
        prefs.put("reg_push_rcv_push", "Y")
        assertTrue(route("$ORACLE_API_URL/jusikon/views/setting.do"))
        assertEquals("corp=tg&networkAccess=false&autoLogin=false&pushSetup=true&radioMode=false&notificationSetup=false" +
            "&vibrateSetup=false&currentVersion=0.0.0&marketVersion=0.0.0&screenOrientation=auto&chromeVersion=120.0" +
            "&webviewVersion=121.0", home.posted.lastPostData)
    }

    @Test
    fun telDialsWithPermissionAndAsksWithout() {
        // Without CALL_PHONE the client asks for it with request code 1001. Once the permission is
        // granted, the same URL starts ACTION_DIAL with the tel: URI.
        assertTrue(route("tel:0212345678"))
        assertEquals(1001, shadowOf(main).lastRequestedPermission.requestCode)
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).lastRequestedPermission.requestedPermissions.single())
        started()

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        assertTrue(route("tel:0212345678"))
        val dial = started()
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals(Uri.parse("tel:0212345678"), dial.data)
    }

    @Test
    fun knownAppSchemeOpensAppOrStoreAndUnknownIsLeft() {
        // The kakaotalk scheme is tied to com.kakao.talk: it opens that package's store page until
        // the package is installed, and the URL itself after. An unknown scheme returns false,
        // leaving it to the WebView.
        assertTrue(route("kakaotalk://inlink?id=1"))
        assertEquals("market://details?id=com.kakao.talk", started().dataString)
        install("com.kakao.talk")
        assertTrue(route("kakaotalk://inlink?id=1"))
        assertEquals("kakaotalk://inlink?id=1", started().dataString)

        assertFalse(route("unknownscheme://x"))
    }

    /**
     * Calls onPageCommitVisible by hand after loadUrl, since the test itself stands in for the
     * page load that would trigger the client's login check.
     */
    private fun commitPage(url: String = HomeFragment_URL) {
        home.loadUrl(url)
        client.onPageCommitVisible(home, url)
    }

    @Test
    fun loggedOutPageGetsAutoLoginWithEscapedCredentials() {
        // With auto_login on and isLogin() answered "false", the client loads appLoginAutoRsa with
        // both credentials escaped for single-quoted JS strings (kim's becomes kim\'s, p\w becomes
        // p\\w). It also drops the old session cookie and resets reg_push_id_state to false.
        prefs.put("auto_login", true)
        prefs.put("reg_accnt_id", "100001")
        prefs.put("login_id", "kim's")
        prefs.put("login_pwd", "p\\w")
        prefs.put("reg_push_id_state", true)
        CookieManager.getInstance().setCookie(ORACLE_API_URL, "JSESSIONID=old")
        commitPage()
        assertEquals("isLogin()", shadowOf(home).lastEvaluatedJavascript)
        shadowOf(home).lastEvaluatedJavascriptCallback.onReceiveValue("false")

        assertEquals("javascript:appLoginAutoRsa('kim\\'s', 'p\\\\w', '$HomeFragment_URL', '$HomeFragment_URL');", shadowOf(home).lastLoadedUrl)
        assertNull(CookieManager.getInstance().getCookie(ORACLE_API_URL))
        assertEquals(false, prefs["reg_push_id_state", true])
    }

    @Test
    fun loggedInPageRegistersKnownUser() {
        // When isLogin() answers "true" for a user the server knows, the push token is registered
        // as DMI under the server's id 100001. The nickname, account id, FINISH status and
        // reg_push_id_state true are then stored. This happens asynchronously, hence waitFor.
        prefs.put("firebase_token", "token-sync")
        prefs.put("login_id", "investor01")
        commitPage()
        shadowOf(home).lastEvaluatedJavascriptCallback.onReceiveValue("true")

        waitFor { prefs["reg_push_type", ""] == "DMI" }
        assertEquals("DMI", server.registrations["token-sync"]!!.type)
        assertEquals("100001", server.registrations["token-sync"]!!.id)
        assertEquals("성실한투자자", prefs["login_nickname", ""])
        assertEquals("100001", prefs["reg_accnt_id", ""])
        assertEquals("FINISH", prefs["webview_login_status", ""])
        assertEquals(true, prefs["reg_push_id_state", false])
    }

    @Test
    fun loggedInPageWithUnknownUserFallsBackToGuest() {
        // For a login_id the server doesn't know, the token is registered as guest type DI with an
        // empty id, and the stored login_id and reg_accnt_id are cleared to empty strings.
        prefs.put("firebase_token", "token-sync")
        prefs.put("login_id", "nobody")
        prefs.put("reg_accnt_id", "100009")
        commitPage()
        shadowOf(home).lastEvaluatedJavascriptCallback.onReceiveValue("true")

        waitFor { prefs["reg_push_type", ""] == "DI" }
        assertEquals("DI", server.registrations["token-sync"]!!.type)
        assertEquals("", prefs["login_id", "x"])
        assertEquals("", server.registrations["token-sync"]!!.id)
        assertEquals("", prefs["reg_accnt_id", "x"])
    }

    @Test
    fun noLoginSyncOnErrorPageOrBroadcastScreen() {
        // Neither the bundled error page nor a commit while BroadcastActivity is on top triggers
        // the isLogin() check.
        commitPage("file:///android_asset/webviewError.html")
        assertNull(shadowOf(home).lastEvaluatedJavascript)

        onTop(BroadcastActivity::class.java)
        commitPage()
        assertNull(shadowOf(home).lastEvaluatedJavascript)
    }
}
