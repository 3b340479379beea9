/*
 * Hosts a settings web page in a WebView. When the activity is created, it reads stored
 * preferences and the installed Chrome and WebView package versions, joins them into one query
 * string, saves the URL and that string back to preferences, registers a JavaScript bridge named
 * norteriaApp and loads the page through webLoad. The target URL starts as SettingFragment_URL and
 * can be replaced with setWebUrl before the load. initStartView separately creates the push
 * notification channel, guarded by a stored flag.
 */
package com.norteria.smarton.ui.view.fragment

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView
import com.norteria.smarton.R
import com.norteria.smarton.common.SharedPreference
import com.norteria.smarton.common.WebViewInterface
import com.norteria.smarton.common.SettingFragment_URL
import com.norteria.smarton.databinding.FragmentSettingBinding
import com.norteria.smarton.ui.base.BaseFragment
import com.norteria.smarton.ui.viewmodel.OSettingViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class SettingFragment : BaseFragment<FragmentSettingBinding, OSettingViewModel>() {

    /**
     * Read by getWebUrl during onActivityCreated, so setWebUrl only changes the loaded page and
     * the rUrl parameter if it is called before that callback.
     */
    private var webUrl = SettingFragment_URL
    override fun getWebUrl(): String { return webUrl }
    fun setWebUrl(value: String) { webUrl = value }

    override val mViewModel : OSettingViewModel by viewModel()

    override fun getLayoutResourceId() = R.layout.fragment_setting

    override fun getWebViewResourceId() = R.id.settingWebView

    /**
     * Creates the push notification channel once (Android O and later).
     */
    override fun initStartView() {
        // The flag is stored before the SDK check, so on devices below O it is still set to true
        // and this block is skipped on every later call, although no channel was created.
        if (!prefs.get("push_channel_check", false)) {
            prefs.put("push_channel_check", true)
            val notificationManager : NotificationManager = requireActivity().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.d(TAG,"오레오 이상 노티채널 생성")
                // Notifications must name the channel id norteria_push_channel to get these
                // high-importance, vibration, badge and light settings; the second argument is the
                // label shown to the user.
                val channel = NotificationChannel("norteria_push_channel","똑똑한 알림", NotificationManager.IMPORTANCE_HIGH)
                channel.enableVibration(true)
                channel.setShowBadge(true)
                channel.enableLights(true)
                channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                notificationManager.createNotificationChannel(channel)
            }
        }
    }

    override fun initDataBinding() {  }

    override fun initAfterBinding() {    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assigned here because onActivityCreated runs after onViewCreated and dereferences
        // webView with !!; if no view has this id, that later line throws.
        webView = view.findViewById<WebView>(getWebViewResourceId())
    }

    /**
     * Sends the stored settings and installed browser versions as query parameters to the settings page.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        prefs = SharedPreference()

        val networkAccess = prefs.get("network_access", false)
        val autoLogin = prefs.get("auto_login", false)
        // If nothing was ever stored, the raw value "N" is what gets passed to rcvPushVarTransfer.
        val pushSetup = utils.rcvPushVarTransfer(prefs.get("reg_push_rcv_push", "N"))
        val radioSetup = prefs.get("setting_radio", false)
        val notificationSetup = prefs.get("setting_notification", false)
        val vibrate = prefs.get("setting_vibrate", false)
        val currentVersion = prefs.get("current_version", "0.0.0")
        val marketVersion = prefs.get("market_version", "0.0.0")
        val screenOrientation = prefs.get("setting_screen_orientation", "auto")
        var chromeVersion = "0.0.0"
        var webviewVersion = "0.0.0"

        // getPackageInfo throws when the package is not installed, and the catch keeps the default
        // 0.0.0, so the query string still carries a value for the parameter.
        try { chromeVersion = (mContext.packageManager.getPackageInfo("com.android.chrome", PackageManager.GET_ACTIVITIES)).versionName }
        catch (e: Exception) { Log.d(TAG, "chromeVersion :: not found") }

        try { webviewVersion = (mContext.packageManager.getPackageInfo("com.google.android.webview", PackageManager.GET_ACTIVITIES)).versionName }
        catch (e: Exception) { Log.d(TAG, "webviewVersion :: not found") }

        // Values are interpolated as they are; with nothing stored and neither package installed
        // this gives networkAccess=false, autoLogin=false, radioMode=false, currentVersion=0.0.0,
        // marketVersion=0.0.0, screenOrientation=auto, chromeVersion=0.0.0 and
        // webviewVersion=0.0.0, followed by rUrl set to the page URL itself.
        val settingParam = "corp=tg&networkAccess=$networkAccess&autoLogin=$autoLogin&pushSetup=$pushSetup&radioMode=$radioSetup&notificationSetup=$notificationSetup&vibrateSetup=$vibrate&currentVersion=$currentVersion&marketVersion=$marketVersion&screenOrientation=$screenOrientation&chromeVersion=$chromeVersion&webviewVersion=$webviewVersion&rUrl=${getWebUrl()}"

        // Both keys are overwritten each time this callback runs, so they always hold the most
        // recent settings load.
        prefs.put("webview_current_url", getWebUrl())
        prefs.put("webview_current_url_param", settingParam)

        // The bridge is added before webLoad because addJavascriptInterface only takes effect for
        // pages loaded after the call.
        webView!!.addJavascriptInterface(WebViewInterface(requireActivity()), "norteriaApp")
        webLoad(getWebUrl(), settingParam)
    }

    override fun onRefresh() {
    }
}
