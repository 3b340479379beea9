/*
 * Shows a broadcast page in a WebView, taking the page address and broadcast details from the
 * launching intent. An optional radio mode keeps audio playing through a bound RadioService.
 * onCreate relies on prefs, utils and radioMode being set by initStartView before it runs. The
 * "back_broadcast" preference is the shared state that decides what the lifecycle methods do. In
 * radio mode with an unfinished broadcast, onStop hands playback to a foreground notification and
 * keeps the WebView. Otherwise onStop destroys the WebView and sets isBack, and onResume then
 * rebuilds the layout and reloads the page.
 */
package com.norteria.smarton.ui.view.activity

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import com.norteria.smarton.R
import com.norteria.smarton.common.CustomWebChromeClient
import com.norteria.smarton.common.CustomWebViewClient
import com.norteria.smarton.common.SharedPreference
import com.norteria.smarton.common.Utils
import com.norteria.smarton.common.WebViewInterface
import com.norteria.smarton.common.dialog.Dialog
import com.norteria.smarton.common.eventbus.BroadcastReconnectEvent
import com.norteria.smarton.common.service.FirebaseService
import com.norteria.smarton.common.service.RadioService
import com.norteria.smarton.data.roomdb.RoomInstance
import com.norteria.smarton.databinding.ActivityMainBinding
import com.norteria.smarton.ui.base.BaseActivity
import com.norteria.smarton.ui.viewmodel.MSplashViewModel
import com.norteria.smarton.ui.viewmodel.OSettingViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class BroadcastActivity : BaseActivity<ActivityMainBinding, MSplashViewModel>(){

    override var TAG: String = javaClass.simpleName


    private fun hideSystemUI() {
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
    }

    private fun showSystemUI() {
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    }

    override val layoutResourceId: Int
        get() = R.layout.activity_broadcast
    override val mViewModel: MSplashViewModel by viewModel(clazz = MSplashViewModel::class)
    private val oViewModel by inject<OSettingViewModel>()

    /**
     * Fills the helper fields that onCreate and the lifecycle methods dereference; both flags read
     * false when their preference is missing.
     */
    override fun initStartView() {
        dialog = Dialog(this)
        firebase = FirebaseService()
        utils = Utils()
        prefs = SharedPreference()
        roomInstance = RoomInstance.getInstance(this)

        checkPermission = prefs.get("first_check_permission", false)
        radioMode = prefs.get("setting_radio", false)
    }

    override fun initDataBinding() { }

    override fun initAfterBinding() { }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate")
        // Clears any finished flag left from an earlier session, so the radio-mode checks in
        // onResume, onStop and onDestroy start from an unfinished broadcast.
        prefs.put("back_broadcast", false)
        networkState = prefs.get("network_state", 1)

        EventBus.getDefault().register(this);

        // Only "vertical" and "horizontal" lock the orientation; the "auto" default or any other
        // value leaves the requested orientation unchanged.
        val screenOrientation = prefs.get("setting_screen_orientation", "auto");
        if (screenOrientation == "vertical") {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else if (screenOrientation == "horizontal") {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }



        setContentView(R.layout.activity_broadcast)
        radioService = RadioService()
        val intent: Intent = getIntent()
        webView = findViewById(webViewResourceId)
        webUrl = intent.getStringExtra("intent_url")
        liveId = intent.getStringExtra("intent_live_id")
        analId = intent.getStringExtra("intent_anal_id")
        type = intent.getStringExtra("intent_type")
        val access3g4g:Boolean = prefs.get("network_access", false)
        // This local String shadows the Int field networkState set a few lines above, and the
        // checks below compare it with "CELLULAR".
        val networkState:String = utils.isInternetType(mContext)
        // The service is both bound and started, so it can keep running after unbindService;
        // radioService is replaced once the connection callback delivers the binder.
        if (radioMode!!) {
            radioIntent = Intent(this, RadioService::class.java )
            bindService(radioIntent, connection, Context.BIND_AUTO_CREATE)
            startService(radioIntent)
        }

        // On cellular without 3G/4G access, only the error dialog is shown and no page loads. On
        // cellular with access, the dialog is shown and the page loads as well.
        if (networkState == "CELLULAR" && !access3g4g) {
            dialog.show3g4gDataError(this, access3g4g)
            prefs.put("network_miss_match", false)
        } else if (networkState == "CELLULAR") {
            dialog.show3g4gDataError(this, access3g4g)
            isBack = false
            webLoad(webUrl)
        } else {
            isBack = false
            webLoad(webUrl)
        }
    }



    @SuppressLint("ClickableViewAccessibility")
    override fun onResume() {
        Log.d(TAG, " :: onResume ")
        radioMode = prefs.get("setting_radio", false)
        broadcastFinish = prefs.get("back_broadcast", false)

        // The WebView is resumed only on the path where onStop kept it alive, because the other
        // path destroyed it.
        if (radioMode!!) {
            if (!broadcastFinish!!) {
                webView!!.onResume()
                webView!!.resumeTimers()
            }
        }
        networkState  = prefs.get("network_state", 1)

        // isBack is true after onStop has torn down the WebView, so a fresh one is inflated and
        // webUrl is loaded again.
        if (isBack) {
            setContentView(R.layout.activity_broadcast)
            webView = findViewById(webViewResourceId)
            webLoad(webUrl)
        }
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        Log.d(TAG, " :: onPause ")
        webView!!.onPause()
    }

    /**
     * Binds on every start, even outside radio mode; BIND_AUTO_CREATE creates the service if it is
     * not running.
     */
    override fun onStart() {
        Log.d(TAG, " :: onStart ")
        val connect:Intent = Intent(this, RadioService::class.java)
        bindService(connect, connection, Context.BIND_AUTO_CREATE)
        super.onStart()
    }

    override fun onStop() {
        Log.d(TAG, " :: onStop ")
        super.onStop()
        broadcastFinish = prefs.get("back_broadcast", false)

        // Radio mode with an unfinished broadcast promotes the service to a foreground
        // notification. For type "vod" it also runs a script that plays the page's first video
        // element.
        if (radioMode!!) {
            if (!broadcastFinish!!) {
                try {
                    radioService.foregroundNotiStart()
                    if (type == "vod") {
                        webView!!.loadUrl("javascript:document.querySelector('video').play();")
                    }
                } catch (e:Exception) {
                    Log.d(TAG, " :: radioService exception :: " + e.message)
                }
                // Returning here skips the unbind and teardown below, so the WebView and binding
                // stay alive while the activity is hidden.
                return
            }
        }

        unbindService(connection)
        mBound = false

        isBack = true
        if(webView != null) {
            // A "live" page gets exit_broadcast() before the WebView is cleared and destroyed.
            if (type == "live") {
                webView!!.loadUrl("javascript:exit_broadcast()")
            }
            webView!!.removeAllViews()
            webView!!.clearHistory()
            webView!!.clearCache(true)
            webView!!.clearView()
            webView!!.destroy()
        }
    }

    override fun onDestroy() {
        Log.d(TAG, " :: onDestroy ")
        mBound = false
        broadcastFinish = prefs.get("back_broadcast", false)
        // For an unfinished radio broadcast, the page is told to exit, the binding is dropped and
        // the service started in onCreate is stopped.
        if (radioMode!!) {
            if (!broadcastFinish!!) {
                webView!!.loadUrl("javascript:exit_broadcast()")
                unbindService(connection)
                stopService(radioIntent)
            }
        }

        if (webView != null) {
            webView!!.removeAllViews()
            webView!!.destroy()
        }
        // Resets the shared flag and unregisters from EventBus, matching the register call in
        // onCreate.
        prefs.put("back_broadcast", false)
        dialog.dismissDialog(this)
        EventBus.getDefault().unregister(this);

        super.onDestroy()
    }

    override fun onRestart() {
        Log.d(TAG, " :: onRestart ")
        super.onRestart()
        // Coming back to the foreground removes the notification that onStop started.
        if (radioMode!!) {
            radioService.foregroundNotiStop()
        }
    }

    //뒤로가기 버튼 이벤트
    override fun onBackPressed() {
        // If the WebView holds child views, it is replaced by a new instance loading the
        // "broadcast_url" preference, or the literal "webview_current_url" if that preference is
        // missing. If it has history and networkState is not 1, a confirmation dialog opens; with
        // history and networkState 1, the same rebuild runs. tempTime is epoch milliseconds, so
        // the comparison with 2000 is true for any current clock, and the dialog is shown.
        Log.d(TAG, " :: onBackPressed ")
        val tempTime = System.currentTimeMillis()
        val intervalTime: Long = 2000
        if (webView!!.childCount > 0) {
            webView!!.removeAllViews()
            webView!!.goBack()
            webView!!.destroy()
            webView = null
            setContentView(R.layout.activity_broadcast)
            webView = findViewById(webViewResourceId)
            webLoad(prefs.get("broadcast_url", "webview_current_url"))
        } else if (webView!!.canGoBack()) {
            networkState  = prefs.get("network_state", 1)
            if (networkState != 1) {
                dialog.broadCastBackPress(this)
            } else {
                webView!!.removeAllViews()
                webView!!.goBack()
                webView!!.destroy()
                webView = null
                setContentView(R.layout.activity_broadcast)
                webView = findViewById(webViewResourceId)
                webLoad(prefs.get("broadcast_url", "webview_current_url"))
            }
        } else {
            if (tempTime > 0  + intervalTime) {
                dialog.broadCastBackPress(this)
            }
        }
    }

    /**
     * Applies settings, the JavaScript bridge and both clients to the current WebView instance
     * before loading. Each newly inflated WebView must pass through here. Any exception is only
     * printed, and the page is then left unloaded.
     */
    internal fun webLoad(url: String?) {
        try {
            val mWebSettings = webView!!.settings
            mWebSettings.javaScriptEnabled = true

            // Webview가 javascript로 열리는 윈도우 허용 여부
            mWebSettings.javaScriptCanOpenWindowsAutomatically = true
            // Multiple Window 사용 여부
            mWebSettings.setSupportMultipleWindows(true)
            // 컨텐츠 사이즈 맞추기
            mWebSettings.loadWithOverviewMode = true
            // 브라우저 캐시 허용 여부
            mWebSettings.cacheMode = WebSettings.LOAD_NO_CACHE
            mWebSettings.setSupportZoom(true)
            mWebSettings.builtInZoomControls = true
            mWebSettings.displayZoomControls = false

            // LocalStorage 를 사용
            mWebSettings.domStorageEnabled = true
            mWebSettings.useWideViewPort = true

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mWebSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
            // Pages see the default agent string followed by " APP(NorteriaWebView)".
            val newUserAgent = mWebSettings.userAgentString
            mWebSettings.userAgentString  = "$newUserAgent APP(NorteriaWebView)"

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView!!.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            } else {
                webView!!.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            }

            // Exposes a WebViewInterface to the page's scripts as the global object norteriaApp.
            webView!!.addJavascriptInterface(WebViewInterface(this), "norteriaApp")
            webView!!.setWebChromeClient(CustomWebChromeClient(mContext, this, webView!!))
            webView!!.setWebViewClient(CustomWebViewClient(mContext, this, webView!!))

            Log.d(TAG, "onActivity :: url :: " + url)
            // A null url becomes the string "null" through toString().
            webView!!.loadUrl(url.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }


    /**
     * EventBus delivers on the posting thread by default, so the script call is posted to the
     * WebView's thread. Any exception, such as a null webView, is swallowed.
     */
    @Subscribe
    fun broadcastReconnect(event: BroadcastReconnectEvent) {
        try {
            webView!!.post(Runnable { webView!!.loadUrl("javascript:exit_broadcast()") })
            dialog.dismissDialog(this)
            dialog.reconnectBroadcast(this)
        } catch (e: Exception) {
        }
    }


    lateinit var firebase:FirebaseService

    /**
     * 1 is the default when the preference is missing; onBackPressed shows its confirmation dialog
     * for any other value.
     */
    var networkState:Int = 1

    private var roomInstance : RoomInstance ?= null
    /**
     * Copy of the "back_broadcast" preference, re-read in onResume, onStop and onDestroy; true
     * skips the radio-mode branches.
     */
    var broadcastFinish: Boolean ?= null
    private var radioMode: Boolean ?= null
    private var checkPermission: Boolean ?= null
    private var webUrl: String?= null
    /**
     * Set by onStop's teardown and cleared in onCreate once a page load starts.
     */
    private var isBack:Boolean  = false



    // 라디오모드 음성 재생 Service
    private var mBound = false
    lateinit var radioIntent: Intent
    /**
     * Starts as the plain instance created in onCreate and is replaced by the bound service in
     * onServiceConnected.
     */
    lateinit var radioService: RadioService



    //방송 정보 가져올 액티비티 intent 값
    private var liveId: String? = null
    private var analId: String? = null
    private var type: String? = null


    private val webViewResourceId = R.id.broadcastWebView
    /**
     * Nullable because onBackPressed sets it to null between destroying one instance and inflating
     * the next.
     */
    private var webView: WebView?= null


    var childWebView: WebView ?= null


    /**
     * One connection object serves every bind and unbind in this activity. Losing the service
     * finishes the activity.
     */
    val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            radioService = (service as RadioService.MyBinder).getService()
            mBound = true
        }

        override fun onServiceDisconnected(name: ComponentName) {
            finish()
        }
    }

}
