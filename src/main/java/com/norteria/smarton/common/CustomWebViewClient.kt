/*
 * Routes a WebView's navigation and lifecycle events. shouldOverrideUrlLoading sorts each URL by
 * its scheme. It then loads the URL in the view, posts form data to it, or hands it to another app
 * through an intent; intent and custom schemes go through checkAppInstalled to the two scheme
 * parsers. onPageCommitVisible asks the page whether the user is logged in and, from stored
 * preferences, either replays an automatic login in the page or starts the view model's login
 * process. onReceivedError and onPageFinished share the network_state preference, and cookies are
 * flushed after every finished page.
 */
package com.norteria.smarton.common

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.norteria.smarton.common.dialog.Dialog
import com.norteria.smarton.ui.viewmodel.OSettingViewModel

import java.net.URISyntaxException

import org.koin.core.parameter.emptyParametersHolder

/**
 * mWebView is the view that onPageFinished clears history on, removes children from and
 * invalidates; it need not be the view passed into each callback.
 */
class CustomWebViewClient (var mContext: Context, private var mActivity: Activity, private var mWebView: WebView?) : WebViewClient() {
    var TAG = javaClass.simpleName
    var utils = Utils()
    var dialog = Dialog(mContext)
    /**
     * prefs holds the settings, stored credentials and flags read throughout; reg_push_id_state
     * keeps the view model's login process from running again until an automatic login clears it.
     */
    var prefs = SharedPreference(mContext)

    /**
     * Resolved through InjectOSettingViewModel only on first use, which happens in
     * onPageCommitVisible; the empty name means no qualifier is used in the lookup.
     */
    private val oViewModel: OSettingViewModel by lazy(InjectOSettingViewModel(AppCompatActivity(), "", null, { emptyParametersHolder() }))

    /**
     * Returning true means this client handled the URL. The market and tel branches fall through
     * to the final return true, so the view never loads those URLs itself. The intent and default
     * branches return the parsers' result, and a false result lets the WebView load the URL.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        Log.d(TAG, "shouldOverrideUrlLoading :: url :: $url :: ${view.isHardwareAccelerated}")
        when {
            url.startsWith("intent") -> {
                return checkAppInstalled(view, url, "intent", mContext)
            }
            url.startsWith("market://") -> {
                try {
                    val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    if (intent != null) {
                        mActivity.startActivity(restrictToBrowsable(intent))
                    }
                } catch (e: URISyntaxException) {
                    e.printStackTrace()
                }
            }
            // Every http or https URL returns true: it is either posted or loaded by this code, or
            // handed to another app.
            url.startsWith("http://") || url.startsWith("https://") -> {
                if(url.contains("/jusikon/views/notification")) {
                    // postUrl with an empty body sends a POST instead of the GET a normal link
                    // would make.
                    view.postUrl(url, "".toByteArray())
                }
                else if(url.contains("/mobile/member.tg?action=login_page")) {
                    view.postUrl(url, "".toByteArray())
                }
                else if(url.contains("/jusikon/views/setting.do")) {
                    val curVer = prefs.get("current_version", "0.0.0")
                    val marketVer = prefs.get("market_version", "0.0.0")

                    // The body is key=value pairs joined by "&" and is not URL-encoded. With
                    // default preferences it begins
                    // "corp=tg&networkAccess=false&autoLogin=false&pushSetup=". The two package
                    // lookups at the end supply the version names of those installed packages.
                    val postData = ("corp=tg"+"&networkAccess="+prefs.get("network_access", false)+"&autoLogin="+prefs.get("auto_login", false)+"&pushSetup="+utils.rcvPushVarTransfer(prefs.get("reg_push_rcv_push", "N"))+"&radioMode="+prefs.get("setting_radio", false)+"&notificationSetup="+prefs.get("setting_notification", false)+"&vibrateSetup="+prefs.get("setting_vibrate", false)+"&currentVersion="+curVer+"&marketVersion="+marketVer+"&screenOrientation="+ prefs.get("setting_screen_orientation", "auto") +"&chromeVersion="+ (mContext.packageManager.getPackageInfo("com.android.chrome",PackageManager.GET_ACTIVITIES)).versionName+"&webviewVersion="+(mContext.packageManager.getPackageInfo("com.google.android.webview", PackageManager.GET_ACTIVITIES)).versionName).toByteArray()

                    view.postUrl(url, postData)
                }
                else if(url.contains("m.youtube.com")) {
                    val intent =  Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    if (intent != null) {
                        mActivity.startActivity(restrictToBrowsable(intent))
                    }
                }
                else if(url.contains("//pf.kakao.com/")) {
                    // FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an Activity,
                    // and starting an activity from a non-Activity context requires a new task.
                    mContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
                else {
                    // Any other web link stays inside this same view.
                    view.loadUrl(url)
                }
                return true
            }
            url.startsWith("tel:") -> {
                // The request code PERMISSION_TEL is passed to utils.permissionCheck. ACTION_DIAL
                // only opens the dialer with the number filled in; it does not place the call.
                val chkPermission = utils.permissionCheck(mContext, Manifest.permission.CALL_PHONE, PERMISSION_TEL)!!
                if(chkPermission) { mActivity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(url))) }
            }
            else -> {
                // Every remaining scheme goes to the custom-scheme parser, which returns false for
                // prefixes it does not know.
                return checkAppInstalled(view, url, "customLink", mContext)
            }
        }
        return true
    }

    override fun onPageCommitVisible(view: WebView?, url: String?) {
        super.onPageCommitVisible(view, url)

        // These values are read once, before the script call, and are captured by the callback
        // below.
        val regAccntId = prefs.get("reg_accnt_id", "")
        val autoLogin = prefs.get("auto_login", false)
        val loginId = prefs.get("login_id", "")
        var regState = prefs.get("reg_push_id_state", false)

        try {
            // The check is skipped in any activity whose name contains BroadcastActivity, and
            // whenever the callback URL, current URL or original URL is the bundled error page. A
            // null among them throws, which the catch below turns into a reload.
            if(!utils.curActivityName(mActivity).contains("BroadcastActivity")) {
                if(!url!!.contains("webviewError.html")) {
                    if (!view!!.url!!.contains("webviewError.html")) {
                        if (!view.originalUrl!!.contains("webviewError.html")) {
                            // The result arrives as JSON text, so a boolean comes back as "true"
                            // or "false". Any other result, such as "null", matches neither
                            // branch.
                            view.evaluateJavascript("isLogin()", object : ValueCallback<String> {
                                override fun onReceiveValue(s: String?) {
                                    // When the page is logged out, auto login is on and an account
                                    // is registered, cookies are cleared and the flag is reset.
                                    // The page's appLoginAutoRsa is then called with the stored
                                    // id, the stored password and the current URL twice.
                                    if(s == "false" && autoLogin && regAccntId != "") {
                                        utils.clearCookies(mContext)
                                        val loginId = prefs.get("login_id", "")
                                        val loginPwd = prefs.get("login_pwd", "")
                                        prefs.put("reg_push_id_state", false)
                                        view.loadUrl("javascript:appLoginAutoRsa('${escapeJs(loginId)}', '${escapeJs(loginPwd)}', '${escapeJs(url)}', '${escapeJs(url)}');")
                                    }
                                    else if(s == "true" && loginId != "" && !regState) {
                                        prefs.put("reg_push_id_state", true)
                                        oViewModel.loginProcess(loginId, mActivity)
                                    }
                                }
                            })
                        }
                    }
                }
            }
        }
        catch(e: Exception) {
            view!!.reload()
        }
    }

    // Limits an intent parsed from page content to browsable activities resolved by the system
    private fun restrictToBrowsable(intent: Intent): Intent {
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        // Clearing the component and selector stops a parsed intent URI from naming a specific
        // activity, so the system resolves it by action and data.
        intent.component = null
        intent.selector = null
        return intent
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private fun escapeJs(value: String): String {
        // Backslashes are doubled first so that the backslashes added before quotes are not
        // doubled again; for example a'b\ becomes a\'b\\.
        return value.replace("\\", "\\\\").replace("'", "\\'")
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        val cookieManager = CookieManager.getInstance()
        Log.d(TAG, "onPageFinished Loading URL : $url")
        // From API 21 the view accepts third-party cookies and the store is flushed; older
        // releases sync through CookieSyncManager instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(view, true)
            cookieManager.flush()
        }
        else {
            CookieSyncManager.createInstance(mContext)
            CookieSyncManager.getInstance().sync()
        }

        // Because && binds tighter than ||, this reads as A or (B and C) or (D and E). removeView
        // has an effect only when view is a child of mWebView.
        if( url!!.contains("kauth.kakao.com/oauth/authorize?proxy")
        || url.contains("/v3.2/dialog/oauth?") && url.contains("ret=login")
        || url.contains("nid.naver.com/login/noauth?") && url.contains("step=agree_term" ) ){
            mWebView!!.removeView(view)
        }

        if( url.contains("/live.service?action=view") )
        {
            // Clearing history here stops the back button from returning to pages before this one.
            mWebView!!.clearHistory()
        }

        // A stored state of 3 clears history once and is then reset to 1.
        if( prefs.get("network_state", 1) == 3 )
        {
            mWebView?.clearHistory()
            prefs.put("network_state", 1)
        }

        mWebView!!.invalidate()
    }

    /**
     * Every error code is logged, but only ERROR_CONNECT, ERROR_HOST_LOOKUP and ERROR_TIMEOUT set
     * skipElse and lead to the error handling below.
     */
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        val errorCode = error!!.errorCode
        var skipElse = false

        when(errorCode) {
            WebViewClient.ERROR_AUTHENTICATION -> {
                Log.d(TAG, "onReceivedError :: ERROR_AUTHENTICATION :: $errorCode ::")
                skipElse = false
            }
            WebViewClient.ERROR_BAD_URL -> {
                Log.d(TAG, "onReceivedError :: ERROR_BAD_URL :: $errorCode ::")
                skipElse = false
            }
            WebViewClient.ERROR_CONNECT -> {
                Log.d(TAG, "onReceivedError :: ERROR_CONNECT :: $errorCode ::")
                skipElse = true
            }
            WebViewClient.ERROR_FAILED_SSL_HANDSHAKE -> {
                Log.d(TAG, "onReceivedError :: ERROR_FAILED_SSL_HANDSHAKE :: $errorCode ::")
                skipElse = false
            }
            WebViewClient.ERROR_FILE -> {
                Log.d(TAG, "onReceivedError :: ERROR_FILE :: $errorCode ::")
                skipElse = false
            }
            WebViewClient.ERROR_FILE_NOT_FOUND -> {
                Log.d(TAG, "onReceivedError :: ERROR_FILE_NOT_FOUND :: $errorCode ::")
                skipElse = false
            }
            WebViewClient.ERROR_HOST_LOOKUP -> {
                Log.d(TAG, "onReceivedError :: ERROR_HOST_LOOKUP :: $errorCode ::")
                skipElse =true
            }
            WebViewClient.ERROR_IO -> {
                Log.d(TAG, "onReceivedError :: ERROR_IO :: $errorCode ::")
                skipElse = false
            }
            WebViewClient.ERROR_PROXY_AUTHENTICATION -> {
                Log.d(TAG, "onReceivedError :: ERROR_PROXY_AUTHENTICATION :: $errorCode ::")
                skipElse = false
            }
            WebViewClient.ERROR_REDIRECT_LOOP -> {
                Log.d(TAG, "onReceivedError :: ERROR_REDIRECT_LOOP :: $errorCode ::")
                skipElse = false
            }
            WebViewClient.ERROR_TIMEOUT -> {
                Log.d(TAG, "onReceivedError :: ERROR_TIMEOUT :: $errorCode ::")
                skipElse = true
            }
            WebViewClient.ERROR_TOO_MANY_REQUESTS -> {
                Log.d(TAG, "onReceivedError :: ERROR_TOO_MANY_REQUESTS :: $errorCode ::")
                skipElse = false
            }
            WebViewClient.ERROR_UNKNOWN -> {
                Log.d(TAG, "onReceivedError :: ERROR_UNKNOWN :: $errorCode ::")
                skipElse = false
            }
            WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME -> {
                Log.d(TAG, "onReceivedError :: ERROR_UNSUPPORTED_AUTH_SCHEME :: $errorCode ::")
                skipElse = false
            }
            WebViewClient.ERROR_UNSUPPORTED_SCHEME -> {
                Log.d(TAG, "onReceivedError :: ERROR_UNSUPPORTED_SCHEME :: $errorCode ::")
                skipElse = false
            }
            else -> {
                skipElse = false
                }
        }

        if( skipElse ) {
            // JavaScript and DOM storage are turned on before the bundled error page is loaded.
            view?.settings!!.domStorageEnabled = true

            view?.settings!!.javaScriptEnabled = true

            // The error page is shown only in an activity whose name contains MainActivity, yet
            // network_state becomes 2 in every activity.
            if( utils.curActivityName(mActivity).contains("MainActivity") && view != null ) {
                view.loadUrl("file:///android_asset/webviewError.html")
            }
            prefs.put("network_state", 2)
        }
    }

    private fun intentSchemeParser(view: WebView, url: String, mContext: Context): Boolean {
        var intent: Intent? = null
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
            if (mContext.packageManager.resolveActivity(intent, 0) == null) {
                val packagePath = intent.`package`
                if (packagePath != null) {
                    val marketIntent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$packagePath")
                    )
                    mContext.startActivity(marketIntent)
                    return true
                }
            }
        } catch (e: URISyntaxException) {
            return false
        }

        // A link with no data, or data that no app opens, is left without leaving the page.
        if (intent!!.dataString == null) return true
        val executeIntent =
            Intent(Intent.ACTION_VIEW, Uri.parse(intent.dataString))
        try {
            mContext.startActivity(executeIntent)
        } catch (e: ActivityNotFoundException) {
        }
        return true
    }

    /**
     * Maps a known scheme prefix to a package name. If the package is installed, the URL's data is
     * opened with ACTION_VIEW; if not, the package's store page opens. An unknown prefix returns
     * false.
     */
    private fun customSchemeParser(view: WebView, url: String, mContext: Context): Boolean {

        var appName = ""

        // Prefixes are tried in order, and the ones without "://" match any scheme that starts
        // with that text.
        if (url.startsWith("shinhan-sr-ansimclick://")) {
            appName = "com.shcard.smartpay"
        } else if (url.startsWith("mpocket.online.ansimclick://")) {
            appName = "kr.co.samsungcard.mpocket"
        } else if (url.startsWith("hdcardappcardansimclick://")) {
            appName = "com.hyundaicard.appcard"
        } else if (url.startsWith("droidxantivirusweb:")) {
            appName = "net.nshc.droidxantivirus"
        } else if (url.startsWith("vguardstart://") || url.startsWith("vguardend://")) {
            appName = "kr.co.shiftworks.vguardweb"
        } else if (url.startsWith("hanaansim")) {
            appName = "com.ilk.visa3d"
        } else if (url.startsWith("nhappcardansimclick://")) {
            appName = "nh.smart.mobilecard"
        } else if (url.startsWith("ahnlabv3mobileplus")) {
            appName = "com.ahnlab.v3mobileplus"
        } else if (url.startsWith("smartxpay-transfer://")) {
            appName = "kr.co.uplus.ecredit";
        } else if (url.startsWith("kakaotalk://")) {
            appName = "com.kakao.talk";
        }
        else return false

        if(chkAppInstalled(view, appName, mContext)) {
            try {
                // intent 형식으로도 실행 시키도록 한다
                val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                val executeIntent =
                    Intent(Intent.ACTION_VIEW, Uri.parse(intent.dataString))

                mContext.startActivity(executeIntent)
                return true
            } catch (e: URISyntaxException) {
                e.printStackTrace()
            }
            // Reached only when parsing the URL failed, so the WebView is left to handle it.
            return false
        }
        else {
            val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appName"))
            mContext.startActivity(marketIntent)
            return true
        }
    }

    /**
     * Any type other than "intent" or "customLink" returns false.
     */
    private fun checkAppInstalled(view: WebView, url: String, type: String, mContext: Context): Boolean {
        if("intent" == type)
            return intentSchemeParser(view, url, mContext)
        else if("customLink" == type)
            return customSchemeParser(view, url, mContext)
        else  return false
    }

    private fun chkAppInstalled(view: WebView, packagePath: String, mContext: Context): Boolean {

        return try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which becomes false.
            mContext.packageManager.getPackageInfo(packagePath, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
