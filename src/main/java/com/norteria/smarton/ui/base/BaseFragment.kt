/*
 * Hosts one WebView inside a data-binding fragment and routes back presses, file-picker results
 * and network-reconnect events into it. The call order matters: onAttach installs the back
 * handler, onCreateView builds the helpers, registers on EventBus, inflates the binding and runs
 * the three subclass hooks, then onViewCreated looks up the WebView, and webLoad configures and
 * loads it. State is shared through SharedPreference keys such as network_state, back_broadcast,
 * back_redirect_url and webview_current_url. onDestroyView tears the WebView down and onDestroy
 * unregisters from EventBus.
 */
package com.norteria.smarton.ui.base

import android.Manifest
import android.app.DownloadManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.IBinder
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.DownloadListener
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.browser.customtabs.CustomTabsIntent
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norteria.smarton.common.CustomWebChromeClient
import com.norteria.smarton.common.CustomWebViewClient
import com.norteria.smarton.common.DEBUG
import com.norteria.smarton.common.HomeFragment_URL
import com.norteria.smarton.common.ORACLE_API_URL
import com.norteria.smarton.common.PERMISSION_STORAGE
import com.norteria.smarton.common.SharedPreference
import com.norteria.smarton.common.Utils
import com.norteria.smarton.common.WebViewInterface
import com.norteria.smarton.common.dialog.Dialog
import com.norteria.smarton.common.eventbus.ActivityResultEvent
import com.norteria.smarton.common.eventbus.NetworkReconnectEvent
import com.norteria.smarton.common.eventbus.WebViewFileUploadEvent
import com.norteria.smarton.common.service.NetworkService
import java.net.URLDecoder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * T is the binding type produced from getLayoutResourceId and R is the subclass's view model.
 * onRefresh is not implemented here, so each concrete subclass must supply it.
 */
abstract class BaseFragment<T : ViewDataBinding, R : BaseViewModel> : Fragment(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Pending file-chooser callback of the page. uploadEvent sets it, and activityResultEvent
     * answers it and then clears it.
     */
    var baseFilePathCallback: ValueCallback<Array<Uri>>? = null
    lateinit var dialog: Dialog
    lateinit var mContext: Context
    lateinit var networkService: NetworkService
    /**
     * Mirrors the network_state preference. Defaults to 1, onResume acts on 4, and
     * networkReconnect writes 3 to the preference.
     */
    var networkState = 1
    lateinit var prefs: SharedPreference
    lateinit var utils: Utils
    private lateinit var viewDataBinding: T
    /**
     * Defaults to the runtime subclass's simple name, so log lines name the concrete fragment.
     */
    open var TAG: String = javaClass.simpleName
    var webView: WebView? = null
    /**
     * Set only by the back handler, to the first child view of webView.
     */
    var childWebView: WebView? = null
    private var bottomView: BottomNavigationView? = null
    private var builder: CustomTabsIntent.Builder? = null
    private lateinit var cookieManager: CookieManager
    private var mNetBound = false
    private var networkIntent: Intent? = null

    private val netConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            val binder = service as NetworkService.MyBinder
            networkService = binder.getService()
            mNetBound = true
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // Losing the service connection finishes the whole host activity, not just this
            // fragment.
            requireActivity().finish()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d(TAG, "onCreateView :: init")
        utils = Utils()
        // mContext exists only after onCreateView, and webLoad and the download listener read it.
        mContext = inflater.context
        dialog = Dialog(mContext)
        prefs = SharedPreference()
        // A view rebuilt before onDestroy (detach and attach) comes back here while still registered.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        cookieManager = CookieManager.getInstance()
        networkState = prefs["network_state", 1]
        //data binding
        viewDataBinding = DataBindingUtil.inflate(inflater, getLayoutResourceId(), container, false)
        //initialize
        initStartView()
        initDataBinding()
        initAfterBinding()
        return viewDataBinding.getRoot() //fragment 바인딩
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getWebViewResourceId must name a WebView in this layout. onResume, onPause and the back
        // handler dereference webView with !!.
        webView = view.findViewById(getWebViewResourceId())
    }

    private lateinit var callback: OnBackPressedCallback
    override fun onAttach(context: Context) {
        Log.d(TAG, "BaseFragment :: onAttach ")
        super.onAttach(context)
        // Registered with this fragment as lifecycle owner, so the dispatcher uses it only while
        // the fragment is at least started.
        callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Log.d(TAG, "handleOnBackPressed :: webView Go Back ::")
                //web history Back.
                if (webView!!.childCount > 0) {
                    childWebView = webView!!.getChildAt(0) as WebView
                    childWebView!!.loadUrl("javascript:self.close();")
                } else {
                    if (webView!!.canGoBack()) {
                        webView!!.goBack()
                    } else {
                        dialog.showAppKillProcess(requireActivity())
                    }
                }
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    override fun onDetach() {
        super.onDetach()
        // Each onAttach creates and adds a fresh callback, so removing it here keeps re-attachment
        // from stacking handlers.
        callback.remove()
    }

    override fun onResume() {
        super.onResume()
        webView!!.onResume()
        // CookieSyncManager가 Activity 의 OnPause 와 OnResume 으로 Cookie 의 현재 상태를 WebKit 과 동기화 시키기 위해 사용함
        CookieSyncManager.getInstance().startSync()
        val backBroadCast = prefs["back_broadcast", false]
        val backRedirectUrl = prefs["back_redirect_url", ""]
        // back_broadcast is a one-shot flag set elsewhere. With back_redirect_url "/x", the page
        // loads ORACLE_API_URL + "/x" and the path is cleared; with an empty path the page just
        // reloads. Either way the flag is reset so the next resume skips this.
        if (backBroadCast == true) {
            if (backRedirectUrl != "") {
                webView!!.loadUrl(ORACLE_API_URL + backRedirectUrl)
                prefs.put("back_redirect_url", "")
            } else {
                webView!!.reload()
            }
            prefs.put("back_broadcast", false)
        } else {
            // Uses the field read in onCreateView or the last networkReconnect; the preference is
            // not re-read here. The posted event reaches networkReconnect of every registered
            // fragment.
            if (networkState == 4) {
                EventBus.getDefault().post(NetworkReconnectEvent(mContext))
            }
        }
    }

    override fun onPause() {
        super.onPause()
        webView!!.onPause()
        //CookieSyncManager가 사용하던 타이머를 정지하는 역할을 함
        CookieSyncManager.getInstance().stopSync()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering in onDestroy rather than onDestroyView is why onCreateView checks
        // isRegistered. Events can still arrive after the view is gone, which is why
        // networkReconnect reaches webView through ?.
        EventBus.getDefault().unregister(this)
    }

    abstract val mViewModel: R

    /**
     * Must be a data-binding layout whose generated binding is T.
     */
    abstract fun getLayoutResourceId(): Int

    abstract fun getWebUrl(): String
    abstract fun initStartView()
    abstract fun getWebViewResourceId(): Int
    abstract fun initDataBinding()
    abstract fun initAfterBinding()

    override fun onDestroyView() {
        if (webView != null) {
            (webView!!.parent as ViewGroup).removeView(webView)
            webView!!.removeAllViews()
            webView!!.clearCache(true)
            webView!!.clearHistory()
            webView!!.destroy()
            webView = null
        }
        super.onDestroyView()
    }

    /**
     * Reapplies all settings, the download listener, both clients and cookie policy on every call,
     * then loads. An empty param loads by GET; otherwise param's UTF-8 bytes are POSTed, e.g.
     * "a=1&b=2". The outer try means any failure, such as a null webView or a null param reaching
     * param!!, is only printed and nothing loads.
     */
    internal fun webLoad(url: String?, param: String?) {
        try {
            var webSettings: WebSettings = webView!!.settings
            // 웹뷰 스크롤바 감춤
            webView!!.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)

            // Enable JavaScript
            webSettings.javaScriptEnabled = true
            // The back handler expects windows opened this way to appear as child views of
            // webView.
            webSettings.javaScriptCanOpenWindowsAutomatically = true
            webSettings.setSupportMultipleWindows(true)
            webSettings.loadWithOverviewMode = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webSettings.mediaPlaybackRequiresUserGesture = false
            }
            // Together with clearCache before loading, each load goes to the network instead of
            // the HTTP cache.
            webSettings.cacheMode = WebSettings.LOAD_NO_CACHE

            webSettings.allowFileAccess = true 
            webSettings.allowFileAccessFromFileURLs = false
            webSettings.allowUniversalAccessFromFileURLs = false
            webSettings.setAppCacheEnabled(true)

            //Suport zoom하는 부분
            webSettings.setSupportZoom(true)
            webSettings.displayZoomControls = false
            webSettings.builtInZoomControls = true
            webSettings.domStorageEnabled = true
            webSettings.databaseEnabled = true
            webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

            // Enable wide viewport
            webSettings.useWideViewPort = true
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH)

            //UserAgent 변경하는 부분
            val userAgent = webSettings.userAgentString
            // Keeps the stock user agent and appends a fixed suffix.
            val userDefinedAgent = "$userAgent APP(NorteriaWebView)"
            webSettings.userAgentString = userDefinedAgent
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(DEBUG)
            }
            try {
                webView!!.setDownloadListener(DownloadListener { url1, userAgent1, contentDisposition, mimetype, contentLength ->
                    val filename =
                        URLDecoder.decode(contentDisposition, "UTF-8")
                            .replace("attachment; filename=", "").replace(";", "")
                    val request = DownloadManager.Request(Uri.parse(url1))
                    request.setMimeType(mimetype)
                    // The page's cookies and user agent are forwarded, so the download manager
                    // fetches the file within the same session as the page.
                    val cookies = CookieManager.getInstance()
                        .getCookie(url1)
                    request.addRequestHeader("cookie", cookies)
                    request.addRequestHeader("User-Agent", userAgent1)
                    request.setDescription("FILE DOWNLOAD")
                    request.setAllowedOverMetered(true)
                    request.setAllowedOverRoaming(true)
                    request.setTitle(filename)
                    /* MEDIA SCANNER : 다운로드한 파일을 미디어 스캔 대상에 포함 */
                    request.allowScanningByMediaScanner()
                    request.setRequiresCharging(false)
                    request.setAllowedOverMetered(true)
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    // The file is saved under the public Downloads directory with the derived
                    // name.
                    request.setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS,
                        filename
                    )
                    // If enqueue throws, the download is dropped after logging and a storage
                    // permission request with code PERMISSION_STORAGE is made. The download is not
                    // retried here.
                    try {
                        val dm = mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                        dm.enqueue(request)
                        Toast.makeText(
                            mContext,
                            webView!!.context.getString(com.norteria.smarton.R.string.toast_file_download),
                            Toast.LENGTH_LONG
                        ).show()
                    } catch (e: Exception) {
                        Log.d(TAG, e.fillInStackTrace().toString())
                        utils.permissionCheck(
                            mContext,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            PERMISSION_STORAGE
                        )
                    }
                })
            } catch (e: Exception) {
                Log.d(TAG, "Exception ::" + e.message)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView!!.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            } else {
                webView!!.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            }
            // Reassigning the same params makes the view request a new layout.
            webView!!.layoutParams = webView!!.layoutParams
            //여기에 웹뷰 관련 이벤트 처리를 위한 코드 추가
            webView!!.webChromeClient =
                CustomWebChromeClient(requireContext(), requireActivity(), webView!!)
            webView!!.webViewClient =
                CustomWebViewClient(requireContext(), requireActivity(), webView!!)
            // On Lollipop and later, cookies, including third-party ones, are accepted for this
            // WebView. On older versions only the CookieSyncManager instance is created, which the
            // startSync and stopSync calls in onResume and onPause use. flush then persists the
            // cookie store.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.setAcceptCookie(true)
                cookieManager.setAcceptThirdPartyCookies(webView, true)
            } else {
                CookieSyncManager.createInstance(mContext)
            }
            cookieManager.flush()
            webView!!.clearCache(true)
            webView!!.clearHistory()
            if (param == "") {
                webView!!.loadUrl(url.toString())
            } else {
                webView!!.postUrl(url.toString(), param!!.toByteArray())
            }
            // Page scripts reach WebViewInterface under the name given here.
            webView!!.addJavascriptInterface(
                WebViewInterface(requireActivity()),
                "norteriaApp"
            )
            webView!!.invalidate()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Detach then attach rebuilds the view: onDestroyView destroys webView, and onCreateView and
     * onViewCreated run again, while onDestroy does not. The transaction is committed
     * asynchronously.
     */
    fun refreshFragment(fragment: Fragment, fragmentManager: FragmentManager) {
        val ft = fragmentManager.beginTransaction()
        ft.detach(fragment).attach(fragment).commit()
    }

    //-[norteria][webview] onActivity Event
    @Subscribe
    fun activityResultEvent(activityResultEvent: ActivityResultEvent) {
        Log.d(TAG, "activityResultEvent :: attach")
        val intent = activityResultEvent.data
        // A closed picker gives no intent: the page is answered null, and each callback is answered once.
        val fileUri = intent?.dataString
        if (fileUri != null) {
            val resultUri = arrayOf(Uri.parse(fileUri))
            baseFilePathCallback?.onReceiveValue(resultUri)
        } else {
            baseFilePathCallback?.onReceiveValue(null)
        }
        baseFilePathCallback = null
    }

    //-[norteria][webview] webview file upload event init
    @Subscribe
    fun uploadEvent(webViewFileUploadEvent: WebViewFileUploadEvent) {
        // The stored callback is answered by the next ActivityResultEvent.
        baseFilePathCallback = webViewFileUploadEvent.uploadFile
    }

    @Subscribe
    fun networkReconnect(networkReconnectEvent: NetworkReconnectEvent) {
        // The state is re-read from preferences, and state 1 means no reload. The reload is
        // skipped while the current activity's name contains "BroadcastActivity".
        networkState = prefs["network_state", 1]
        if (networkState != 1) {
            if (!utils.curActivityName(requireActivity()).contains("BroadcastActivity")) {
                Log.d(TAG, "webView :: Reload ")
                // Posting onto the WebView's queue runs the reload on the UI thread. It loads the
                // saved URL, defaulting to HomeFragment_URL, with the same GET/POST rule as
                // webLoad.
                webView?.post(object : Runnable {
                    override fun run() {
                        var url = prefs["webview_current_url", HomeFragment_URL]
                        val param = prefs["webview_current_url_param", ""]
                        //상태변경
                        prefs.put("network_state", 3)
                        webView!!.clearCache(true)
                        if (param == "") {
                            webView?.loadUrl(url)
                        } else {
                            webView?.postUrl(url, param.toByteArray())
                        }
                    }
                })
            }
        }
    }
}
