package com.norteria.smarton

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norteria.smarton.common.CustomWebChromeClient
import com.norteria.smarton.common.CustomWebViewClient
import com.norteria.smarton.common.HomeFragment_URL
import com.norteria.smarton.common.SharedPreference
import com.norteria.smarton.common.WEBVIEW_FILE_UPLOAD
import com.norteria.smarton.common.WebViewInterface
import com.norteria.smarton.common.eventbus.ActivityResultEvent
import com.norteria.smarton.ui.view.activity.MainActivity
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.util.ReflectionHelpers
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PageEventsTest {

    private lateinit var prefs: SharedPreference
    private lateinit var main: MainActivity
    private lateinit var home: WebView

    @Before
    fun setUp() {
        prefs = SharedPreference()
        main = launchMain().get()
        home = main.findViewById(R.id.homeWebView)
    }

    @After
    fun tearDown() = resetAppStatics()

    /**
     * A main-frame request for the home page, used to report errors against.
     */
    private val pageRequest = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(HomeFragment_URL)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private fun error(code: Int) = object : WebResourceError() {
        override fun getErrorCode() = code
        override fun getDescription() = "error $code"
    }

    @Test
    fun connectionErrorsShowErrorPage() {
        val client = shadowOf(home).webViewClient
        // Other errors leave the page loaded and network_state at 1.
        client.onReceivedError(home, pageRequest, error(WebViewClient.ERROR_FILE_NOT_FOUND))
        assertEquals(HomeFragment_URL, shadowOf(home).lastLoadedUrl)
        assertEquals(1, prefs.get<Int>("network_state", 1))

        // Connection, host-lookup and timeout errors load the bundled error page and set
        // network_state to 2. Each round reloads home first, so the error page is checked afresh.
        for (code in listOf(WebViewClient.ERROR_CONNECT, WebViewClient.ERROR_HOST_LOOKUP, WebViewClient.ERROR_TIMEOUT)) {
            home.loadUrl(HomeFragment_URL)
            client.onReceivedError(home, pageRequest, error(code))
            assertEquals("file:///android_asset/webviewError.html", shadowOf(home).lastLoadedUrl)
            assertEquals(2, prefs.get<Int>("network_state", 1))
        }
        // The error page asset must exist and must not be empty.
        assertTrue(main.assets.open("webviewError.html").use { it.readBytes().isNotEmpty() })
    }

    @Test
    fun lostNetworkReloadsCurrentPageWhenBack() {
        val connectivity = shadowOf(main.getSystemService(ConnectivityManager::class.java))
        // Falls back to a made-up handle when Robolectric reports no active network; the callbacks
        // only need a Network.
        val network = main.getSystemService(ConnectivityManager::class.java).activeNetwork ?: Network.fromNetworkHandle(100)
        connectivity.networkCallbacks.forEach { it.onLost(network) }
        // Losing the network sets network_state to 4.
        assertEquals(4, prefs.get<Int>("network_state", 1))

        prefs.put("webview_current_url", "$HomeFragment_URL?tab=1")
        prefs.put("webview_current_url_param", "corp=tg")
        // When the network returns, the saved URL is posted again with its saved body, and
        // network_state becomes 3.
        connectivity.networkCallbacks.forEach { it.onAvailable(network) }
        waitFor { home.posted.lastPostUrl != null }
        assertEquals("$HomeFragment_URL?tab=1", home.posted.lastPostUrl)
        assertEquals("corp=tg", home.posted.lastPostData)
        assertEquals(3, prefs.get<Int>("network_state", 1))

        // When that page finishes, history is cleared and network_state goes back to 1.
        shadowOf(home).webViewClient.onPageFinished(home, "$HomeFragment_URL?tab=1")
        assertTrue(shadowOf(home).wasClearHistoryCalled())
        assertEquals(1, prefs.get<Int>("network_state", 1))
    }

    @Test
    fun fragmentResumedAfterLossAsksForReload() {
        // A tab shown while network_state is 4 loads the saved URL and sets network_state to 3.
        prefs.put("network_state", 4)
        prefs.put("webview_current_url", "$HomeFragment_URL?tab=2")
        main.findViewById<BottomNavigationView>(R.id.mainBottom).selectedItemId = R.id.tab_mento
        waitFor { true }
        assertEquals("$HomeFragment_URL?tab=2", shadowOf(main.findViewById<WebView>(R.id.mentoWebView)).lastLoadedUrl)
        assertEquals(3, prefs.get<Int>("network_state", 1))
    }

    /**
     * Records the answer; stays null until the result completes.
     */
    private class Answer : JsResult.ResultReceiver {
        var confirmed: Boolean? = null
        override fun onJsResultComplete(result: JsResult) {
            confirmed = result.result
        }
    }

    @Test
    fun pageAlertAndConfirmAreAnswered() {
        val chrome = shadowOf(home).webChromeClient
        val alert = JsResult(Answer())
        // Tapping the alert's button answers it by cancel.
        chrome.onJsAlert(home, HomeFragment_URL, "저장되었습니다.", alert)
        assertEquals("저장되었습니다.", dialogText())
        tapDialog()
        assertTrue(shadowOf(alert).wasCancelled())

        val confirm = Answer()
        chrome.onJsConfirm(home, HomeFragment_URL, "삭제할까요?", JsResult(confirm))
        tapDialog()
        // Tapping OK confirms; tapping cancel cancels.
        assertEquals(true, confirm.confirmed)
        val refused = JsResult(Answer())
        chrome.onJsConfirm(home, HomeFragment_URL, "삭제할까요?", refused)
        tapDialog(R.id.custom_dialog_cancel)
        assertTrue(shadowOf(refused).wasCancelled())
    }

    @Test
    fun windowOpenAddsChildAndCloseGoesBack() {
        var delivered: Message? = null
        val transport = home.WebViewTransport()
        // The client hands the message back; this handler captures it once it is delivered.
        val message = Message.obtain(Handler(Looper.getMainLooper()) { delivered = it; true }, 0, transport)
        assertTrue(shadowOf(home).webChromeClient.onCreateWindow(home, false, true, message))
        waitFor { delivered != null }

        // The new window is added as home's first child and handed back through the transport.
        val child = home.getChildAt(0) as WebView
        assertSame(child, transport.webView)
        assertTrue(shadowOf(child).webChromeClient is CustomWebChromeClient)
        assertTrue(shadowOf(child).webViewClient is CustomWebViewClient)
        assertTrue(shadowOf(child).getJavascriptInterface("norteriaApp") is WebViewInterface)
        // The child gets the same clients, bridge and restricted file access as the main WebView.
        assertFalse(child.settings.allowFileAccessFromFileURLs)
        assertFalse(child.settings.allowUniversalAccessFromFileURLs)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, child.settings.mixedContentMode)

        shadowOf(home).pushEntryToHistory(HomeFragment_URL)
        shadowOf(home).pushEntryToHistory("$HomeFragment_URL?page=2")
        // Closing the child goes back one page on home, reloads it and removes the child.
        shadowOf(child).webChromeClient.onCloseWindow(child)
        assertEquals(1, shadowOf(home).goBackInvocations)
        assertEquals(1, shadowOf(home).reloadInvocations)
        assertEquals(0, home.childCount)
    }

    /**
     * ShadowDownloadManager's counter holds the id of the last enqueued request.
     */
    private fun lastDownloadId(): Long = ReflectionHelpers.getStaticField(ShadowDownloadManager::class.java, "queueCounter")

    @Test
    fun downloadsAreQueuedWithFileNameCookiesAndAgent() {
        val manager = main.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        android.webkit.CookieManager.getInstance().setCookie("https://files.example/report", "SID=1")
        // The percent-encoded filename comes out decoded as the title. The URL's cookies go in
        // "cookie" and the user agent in "User-Agent".
        shadowOf(home).downloadListener.onDownloadStart("https://files.example/report", "agent/1",
            "attachment; filename=%EB%B3%B4%EA%B3%A0%EC%84%9C.pdf;", "application/pdf", 10)
        val request = shadowOf(shadowOf(manager).getRequest(lastDownloadId()))
        assertEquals("보고서.pdf", request.title.toString())
        val headers = request.requestHeaders.associate { it.first to it.second }
        assertEquals("SID=1", headers["cookie"])
        assertEquals("agent/1", headers["User-Agent"])
        assertEquals(main.getString(R.string.toast_file_download), ShadowToast.getTextOfLatestToast())

        val transport = home.WebViewTransport()
        shadowOf(home).webChromeClient.onCreateWindow(home, false, true, Message.obtain(Handler(Looper.getMainLooper()), 0, transport))
        // Directory parts are stripped, leaving "plan.pdf". A download from a popup also closes
        // that popup.
        shadowOf(transport.webView).downloadListener.onDownloadStart("https://files.example/x", "agent/1",
            "attachment; filename=../../docs/plan.pdf;", "application/pdf", 10)
        assertEquals("plan.pdf", shadowOf(shadowOf(manager).getRequest(lastDownloadId())).title.toString())
        assertEquals("javascript:self.close()", shadowOf(transport.webView).lastLoadedUrl)
    }

    /**
     * An image-only chooser. Item 0 of the choice dialog opens the content picker.
     */
    private val imageParams = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf("image/*")
        override fun isCaptureEnabled() = false
        override fun getTitle() = null
        override fun getFilenameHint() = null
        override fun createIntent() = Intent()
    }

    @Test
    fun pickedImageReachesThePage() {
        var answer: Array<Uri>? = null
        var answers = 0
        shadowOf(home).webChromeClient.onShowFileChooser(home, { answer = it; answers++ }, imageParams)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        val picker = shadowOf(main).nextStartedActivityForResult
        assertEquals(WEBVIEW_FILE_UPLOAD, picker.requestCode)
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)

        val image = Uri.parse("content://media/external/images/media/7")
        // The result reaches the page once; posting the same result again on the EventBus does not
        // answer twice.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(image))
        assertArrayEquals(arrayOf(image), answer)
        EventBus.getDefault().post(ActivityResultEvent(WEBVIEW_FILE_UPLOAD, Activity.RESULT_OK, Intent().setData(image)))
        assertEquals(1, answers)
    }

    @Test
    fun pickerLeftWithoutImageAnswersNull() {
        val answers = mutableListOf<Array<Uri>?>()
        shadowOf(home).webChromeClient.onShowFileChooser(home, { answers += it }, imageParams)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        // A cancelled pick answers the page with null, exactly once.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf<Array<Uri>?>(null), answers)
    }

    @Test
    fun closingChooserAnswersNull() {
        var answered = false
        var answer: Array<Uri>? = arrayOf()
        shadowOf(home).webChromeClient.onShowFileChooser(home, ValueCallback { answered = true; answer = it }, imageParams)
        // Cancelling the choice dialog still answers the callback, with null.
        ShadowAlertDialog.getLatestAlertDialog().cancel()
        waitFor { true }
        assertTrue(answered)
        assertNull(answer)
    }
}
