/*
 * Handles a WebView's browser-side callbacks. JavaScript alerts and confirms go to the app's
 * Dialog, and file-chooser requests open an image picker. window.open creates a child WebView
 * stacked inside the parent, and fullscreen video is shown over the activity's decor view. For
 * uploads, the page callback is posted on the EventBus before the picker starts.
 * FileChooserImageSelected records any chosen provider in a shared Ref, and
 * FileChooserCallbackAction runs on dismissal and cancels the callback through callBackInit if
 * nothing was recorded. The fullscreen fields carry state from onShowCustomView to
 * onHideCustomView.
 */
package com.norteria.smarton.common

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Message
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JsResult
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.Toast
import com.github.dhaval2404.imagepicker.ImagePicker
import com.norteria.smarton.R
import com.norteria.smarton.common.dialog.Dialog
import com.norteria.smarton.common.eventbus.WebViewFileUploadEvent
import java.net.URLDecoder
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.EventBus

class CustomWebChromeClient constructor(private var mContext: Context, private val mActivity: Activity, private val mWebView: WebView) :
    WebChromeClient() {
    /**
     * Pending upload callback. Whenever it is non-null, onShowFileChooser and callBackInit answer
     * it with null and reset it to null.
     */
    var filePathCallback: ValueCallback<Array<Uri?>?>? = null
    private var permissionList = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
    )
    var prefs: SharedPreference = SharedPreference(mContext)
    var utils: Utils = Utils()

    var TAG = javaClass.simpleName
    var dialog: Dialog = Dialog(mContext)

    // Alert Dialog 출력.
    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        // Returning true means WebView waits for result to be confirmed or cancelled, and Dialog
        // is left to do that. A null message throws here.
        dialog.showWebViewAlert(mActivity, message!!, result)
        Log.d("onJsAlert", "message :: $message");
        return true
    }

    // confirm 창 출력.
    override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        dialog.showWebViewConfirm(mActivity, message!!, url!!, result)
        Log.d("onJsConfirm", "message :: $message :: $url");
        return true
    }

    // 파일 선택 요청 처리 : 이전 업로드 콜백이 남아 있으면 null 을 전달하고 초기화한 뒤 이미지 선택기를 연다.
    override fun onShowFileChooser(
        webView: WebView?,
        uploadCallBack: ValueCallback<Array<Uri?>?>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {

        // fileChooserParams must be non-null and acceptTypes non-empty, or this line throws.
        val type = fileChooserParams!!.acceptTypes[0].toString()
        filePathCallback?.let {
            it.onReceiveValue(null)
            filePathCallback = null
        }
        // 선택된 이미지는 MainActivity.onActivityResult 에서 ActivityResultEvent 로 페이지 콜백에 전달된다.
        @Suppress("UNCHECKED_CAST")
        EventBus.getDefault().post(WebViewFileUploadEvent(uploadCallBack as ValueCallback<Array<Uri>>?))
        // The empty string means no provider was chosen. FileChooserImageSelected overwrites it
        // with the provider name, and FileChooserCallbackAction reads it when the picker is
        // dismissed.
        val selectPicker = Ref.ObjectRef<String>().apply { element = "" }
        ImagePicker.with(mActivity)
            .setImageProviderInterceptor(FileChooserImageSelected(selectPicker))
            .setDismissListener(FileChooserCallbackAction(this, selectPicker, uploadCallBack))
            .start(WEBVIEW_FILE_UPLOAD)
        // True tells WebView the chooser is handled here, so uploadCallBack must later be answered
        // either with the image or with null.
        return true
    }

    // 업로드 콜백에 null 을 전달하고 초기화.
    fun callBackInit(uploadCallBack: ValueCallback<Array<Uri?>?>?) {

        // The callback is stored and then answered with null straight away, which reports the
        // choice to the page as cancelled.
        filePathCallback = uploadCallBack
        if (filePathCallback != null) {
            filePathCallback!!.onReceiveValue(null)
            filePathCallback = null
        }
    }

    // window.close() 처리.
    override fun onCloseWindow(window: WebView?) {
        Log.d(TAG, "view :: onCloseWindow :: ${mActivity.javaClass.simpleName}")
        // The activity is matched by its simple class name string. After finish() the history step
        // below still runs.
        if (mActivity.javaClass.simpleName == "BroadcastActivity") {
            mActivity.finish()
        }
        // Steps the parent back one history entry and reloads it.
        if (mWebView.canGoBack()) {
            mWebView.goBack()
            mWebView.reload()
        }
        // Drops every child WebView that onCreateWindow added to mWebView.
        mWebView.removeAllViews()
        super.onCloseWindow(window)
    }

    // window.open 처리.
    override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
        Log.d(TAG, "onCreateWindow ::" + view!!.url)
        val href = view.handler.obtainMessage()
        view.requestFocusNodeHref(href)

        val context: Context = mWebView.context
        // The child is built with the parent's context and configured by the settings below before
        // it is handed back to WebView.
        val childWebView: WebView = WebView(context)

        childWebView.settings.javaScriptEnabled = true
        childWebView.settings.javaScriptCanOpenWindowsAutomatically = true
        childWebView.settings.setSupportMultipleWindows(true)
        childWebView.settings.loadWithOverviewMode = true

        // The child always loads from the network, never from cache.
        childWebView.settings.cacheMode = WebSettings.LOAD_NO_CACHE

        childWebView.settings.setSupportZoom(false)
        childWebView.settings.builtInZoomControls = false
        childWebView.settings.setDomStorageEnabled(true)
        childWebView.settings.useWideViewPort = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            childWebView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        // File access is on, but file URLs cannot read other files or reach other origins.
        childWebView.settings.allowFileAccess = true
        childWebView.settings.allowFileAccessFromFileURLs = false
        childWebView.settings.allowUniversalAccessFromFileURLs = false


        try {
            // Derives the file name from the content-disposition text. For example, "attachment;
            // filename=a%2Fb.pdf;" decodes to "attachment; filename=a/b.pdf;". Stripping the
            // prefix and the semicolon gives "a/b.pdf", and the last-slash cut leaves "b.pdf".
            childWebView.setDownloadListener { downloadUrl, userAgent, contentDisposition, mimetype, contentLength ->
                val decodedFilename = URLDecoder.decode(contentDisposition, "UTF-8")
                    .replace("attachment; filename=", "")
                    .replace(";", "")
                    .substringAfterLast('/')
                    .substringAfterLast('\\')
                // A blank name, ".", or ".." cannot be used as a file name, so the name is guessed
                // from the URL and MIME type instead.
                val realFilename = if (decodedFilename.isBlank() || decodedFilename == "." || decodedFilename == "..") {
                    URLUtil.guessFileName(downloadUrl, null, mimetype)
                } else {
                    decodedFilename
                }

                val request = DownloadManager.Request(Uri.parse(downloadUrl))
                request.setMimeType(mimetype)
                //------------------------COOKIE!!------------------------
                val cookies = CookieManager.getInstance().getCookie(downloadUrl)
                // Copies the WebView's cookies for this URL, so DownloadManager's request carries
                // the same session as the page.
                request.addRequestHeader("cookie", cookies)
                //------------------------COOKIE!!------------------------
                request.addRequestHeader("User-Agent", userAgent)
                request.setDescription("FILE DOWNLOAD")

                request.setAllowedOverMetered(true)
                request.setAllowedOverRoaming(true)
                request.setTitle(realFilename)
                request.allowScanningByMediaScanner()
                request.setRequiresCharging(false)
                request.setAllowedOverMetered(true)
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                // The file is saved in the public Downloads directory under realFilename.
                request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    realFilename
                )

                // If enqueueing fails, the error is logged and the storage permission is requested
                // with PERMISSION_STORAGE.
                try {
                    val dm = mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?
                    dm!!.enqueue(request)
                    Toast.makeText(
                        mContext, childWebView.getContext().getString(R.string.toast_file_download),
                        Toast.LENGTH_LONG
                    ).show()
                } catch (ex: java.lang.Exception) {
                    Log.d(TAG, ex.fillInStackTrace().toString())
                    utils.permissionCheck(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_STORAGE)
                }

                // Closes the child window after every download attempt, which goes through the
                // child client's onCloseWindow.
                childWebView.loadUrl("javascript:self.close()")
            }

        } catch (exception: Exception) {
            Log.d(TAG, "Exception ::" + exception.message)
        }

        // The layer type is set on the parent WebView, not on the child.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        } else {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }

        childWebView.setLayoutParams(view.getLayoutParams())
        // The child's clients are built with view, the opener, as their WebView. Their
        // window.close and window.open handling therefore act on the opener.
        childWebView.setWebChromeClient(CustomWebChromeClient(mContext, mActivity, view))
        childWebView.setWebViewClient(CustomWebViewClient(mContext, mActivity, view))

        // Writes cookies to storage so the app and the child page share the same cookie state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Web 과 App 의 쿠키 동기화
            android.webkit.CookieManager.getInstance().flush()
        } else {
            android.webkit.CookieSyncManager.getInstance().sync()
        }

        // Pages loaded in the child can call WebViewInterface under the name norteriaApp.
        childWebView.addJavascriptInterface(
            WebViewInterface(mActivity),
            "norteriaApp"
        )
        // The child is added as a view on top of the parent's content.
        mWebView.addView(childWebView)
        // resultMsg must carry a WebViewTransport. Sending it back with the child lets WebView
        // load the new window into it, and returning true confirms that a window was created.
        val transport = resultMsg!!.obj as WebView.WebViewTransport
        transport.webView = childWebView
        resultMsg.sendToTarget()
        return true
    }

    //-------------------------------------------영상 full 화면 모드 -----------------------------------------
    private var mCustomView: View? = null
    /**
     * The next fields are set only while a custom view is showing and cleared on hide.
     */
    private var mFullscreenContainer: FullscreenHolder? = null

    private var mCustomViewCallback: CustomViewCallback? = null
    /**
     * The requested orientation before fullscreen, restored in onHideCustomView.
     */
    private var mOriginalOrientation = 0

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        // Only one custom view is allowed at a time. A second one is refused at once by reporting
        // it hidden.
        if (mCustomView != null) {
            callback.onCustomViewHidden()
            return
        }
        mOriginalOrientation = mActivity.requestedOrientation
        val decor = mActivity.window.decorView as FrameLayout
        // Immersive-sticky flags hide the status and navigation bars while the video plays.
        mActivity.window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        mFullscreenContainer = FullscreenHolder(mActivity)
        mFullscreenContainer!!.addView(view, -2)
        decor.addView(mFullscreenContainer, -2)
        mCustomView = view
        // Clears FLAG_FULLSCREEN and marks the video view's UI visible. Hiding the bars is left to
        // the decor flags set above.
        setFullscreen(false)
        mCustomViewCallback = callback
        // Lets the video rotate with the sensor until the original orientation is restored.
        mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    override fun onHideCustomView() {
        // Nothing to hide unless onShowCustomView has run.
        if (mCustomView == null) {
            return
        }
        setFullscreen(false)
        val decor = mActivity.window.decorView as FrameLayout
        mActivity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        decor.removeView(mFullscreenContainer)
        mFullscreenContainer = null
        mCustomView = null
        // mCustomViewCallback is set together with mCustomView, so it is non-null here.
        mCustomViewCallback!!.onCustomViewHidden()
        mActivity.requestedOrientation = mOriginalOrientation
    }

    /**
     * Adds or clears FLAG_FULLSCREEN on a copy of the window attributes. The change takes effect
     * only when the attributes are assigned back to the window.
     */
    private fun setFullscreen(enabled: Boolean) {
        val win = mActivity.window
        val winParams = win.attributes
        val bits = WindowManager.LayoutParams.FLAG_FULLSCREEN
        if (enabled) {
            winParams.flags = winParams.flags or bits
        } else {
            winParams.flags = winParams.flags and bits.inv()
            mCustomView?.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        }
        win.attributes = winParams
    }

    /**
     * Black backdrop for fullscreen video. Returning true from onTouchEvent consumes touches so
     * they never reach the views beneath.
     */
    inner class FullscreenHolder(ctx: Context) : FrameLayout(ctx) {
        init {
            setBackgroundColor(ctx.resources.getColor(android.R.color.black))
        }

        override fun onTouchEvent(evt: MotionEvent): Boolean {
            return true
        }
    }
    //-------------------------------------------영상 full 화면 모드 -----------------------------------------
}
