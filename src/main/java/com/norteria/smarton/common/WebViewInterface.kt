/*
 * Lets script in a WebView call into the app to change its state from the web side. Most bridge
 * methods first assign fresh SharedPreference and Utils instances to the shared lateinit fields.
 * They then write preference keys such as login status, orientation, broadcast URL and
 * back-navigation flags. Some calls also show a toast, open a system settings screen or
 * BroadcastActivity, or finish, exit or reload the activity passed to the constructor. Push
 * registration goes through the injected OSettingViewModel and needs prefs to be set first.
 */
package com.norteria.smarton.common

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.webkit.JavascriptInterface
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.norteria.smarton.R
import com.norteria.smarton.common.dialog.Dialog
import com.norteria.smarton.data.roomdb.RoomRepository
import com.norteria.smarton.ui.Singleton
import com.norteria.smarton.ui.view.activity.BroadcastActivity
import com.norteria.smarton.ui.viewmodel.OSettingViewModel

import org.koin.android.ext.android.inject

/**
 * Toasts, launches, finish and reload all act on the activity passed in, not on this object.
 */
class WebViewInterface(private val activity: Activity) : AppCompatActivity() {

    var TAG = javaClass.simpleName
    private val repository: RoomRepository = RoomRepository(activity.application)
    /**
     * Resolved lazily from Koin on first use, which happens only inside regPushCheck.
     */
    private val oViewModel: OSettingViewModel by inject()
    lateinit var utils: Utils
    lateinit var prefs: SharedPreference
    lateinit var dialog: Dialog

    @JavascriptInterface
    fun callLoginTask(action: String, id: String, passwd: String) {
        prefs = SharedPreference()
        utils = Utils()
        Log.d("callLoginTask", "callLoginTask: : $action")
        Log.d("callLoginTask", id)

        // Any action other than "login" or "logout" is ignored and writes nothing.
        when (action) {
            "login" -> {
                prefs.put("webview_login_status", "SUCCESS")
                prefs.put("webview_login_type", "login_type_norteria")
                prefs.put("login_id", id)
                prefs.put("login_pwd", passwd)
            }
            "logout" -> {
                // Logout turns auto login off and blanks the login type, resets the login info
                // held in Singleton and clears cookies.
                prefs.put("auto_login", false)
                prefs.put("webview_login_status", "LOGOUT")
                prefs.put("webview_login_type", "")
                Singleton.loginInfoInit()
                utils.clearCookies(activity.applicationContext)
            }
        }
    }

    /**
     * Each id maps to one preference key, and unknown ids change nothing; only autoLogin and
     * networkAccess show a toast.
     */
    @JavascriptInterface
    fun callSettingTask(id: String, checked: Boolean) {
        prefs = SharedPreference()
        utils = Utils()

        when (id) {
            "autoLogin" -> {
                Log.d(TAG, "change status :: $id | $checked Success")
                prefs.put("auto_login", checked)
                val txt = if (checked) activity.applicationContext.getString(R.string.toast_auto_login_reg) else activity.applicationContext.getString(
                    R.string.toast_auto_login_unreg
                )
                activity.applicationContext?.let { Toast.makeText(it, txt, Toast.LENGTH_SHORT).apply { show() } }
            }
            "radioMode" -> {
                Log.d(TAG, "change status :: $id | $checked Success")
                prefs.put("setting_radio", checked)
            }
            "pushSetup" -> {
                Log.d(TAG, "change status :: $id | $checked Success")
                // The marketing flag is always written as true; the checked value goes only to
                // regPushCheck.
                prefs.put("set_push_marketing", true)
                regPushCheck(checked, activity)
            }
            "networkAccess" -> {
                Log.d(TAG, "change status :: $id | $checked Success")
                prefs.put("network_access", checked)

                val network_txt = if (checked) activity.applicationContext.getString(R.string.toast_network_reg) else activity.applicationContext.getString(
                    R.string.toast_network_unreg
                )
                activity.applicationContext?.let { Toast.makeText(it, network_txt, Toast.LENGTH_SHORT).apply { show() } }
            }
        }
    }

    @JavascriptInterface
    fun callScreenSettingTask(type: String) {
        prefs = SharedPreference()
        utils = Utils()
        Log.d(TAG, "callScreenSettingTask :: $type Success")
        var txt = ""
        // Anything other than "vertical" or "horizontal", including an empty string, is stored as
        // "auto"; for example "landscape" gives "auto" and the auto toast.
        when (type) {
            "vertical" -> {
                prefs.put("setting_screen_orientation", "vertical")
                txt = activity.applicationContext.getString(R.string.toast_screen_vertical)
            }
            "horizontal" -> {
                prefs.put("setting_screen_orientation", "horizontal")
                txt = activity.applicationContext.getString(R.string.toast_screen_horizontal)
            }
            else -> {
                prefs.put("setting_screen_orientation", "auto")
                txt = activity.applicationContext.getString(R.string.toast_screen_auto)
            }
        }

        activity.applicationContext?.let { Toast.makeText(it, txt, Toast.LENGTH_SHORT).apply { show() } }
    }

    @JavascriptInterface
    fun callDeviceSetting() {
        prefs = SharedPreference()
        utils = Utils()
        Log.d(TAG, "callDeviceSetting :: Device Notification Setting")

        val PKG_NM = prefs.get("package_name", "")
        // Falls back to 0 when no uid was saved, and the pre-Oreo branch passes that value on
        // unchanged.
        val UID = prefs.get("app_uid", 0)

        // From API 26 the intent opens the settings page of the push channel; older releases get
        // the package and uid through the plain extra names instead.
        val intent: Intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS).apply {
                putExtra(Settings.EXTRA_CHANNEL_ID, "norteria_push_channel")
                putExtra(Settings.EXTRA_APP_PACKAGE, PKG_NM)
            }
        } else {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                putExtra("app_package", PKG_NM)
                putExtra("app_uid", UID)
            }
        }

        // With NEW_TASK, CLEAR_TASK makes the settings screen start in a cleared task rather than
        // on top of the current one.
        intent.apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }

        activity.startActivity(intent)
    }

    /**
     * Script cannot call this method. It reads prefs without assigning it, so the caller must set
     * prefs first, as callSettingTask does, or the lateinit access throws.
     */
    fun regPushCheck(rcvPush: Boolean, activity: Activity) {
        utils = Utils()
        val accntId = prefs.get("reg_accnt_id", "")
        val regId = prefs.get("firebase_token", "")
        val actionTitle = "RCV_PUSH"
        val actionType = "Android"
        val rcvPushTransfer = utils.rcvPushTransferBoolean(rcvPush)
        val appType = "tg"
        // Bridge methods run on a WebView background thread, so the view-model call is posted to
        // the main thread.
        runOnUiThread {
            oViewModel.regPushInfo(actionTitle, regId, accntId, actionType, appType, rcvPushTransfer, activity)
        }
    }

    @JavascriptInterface
    fun callBroadcasting(url: String, type: String) {
        prefs = SharedPreference()
        utils = Utils()
        Log.d(TAG, "callBroadcasting :: callBroadcasting")

        val PKG_NM = prefs.get("package_name", "")
        var intent = Intent(activity, BroadcastActivity::class.java)

        // The path from script is appended to ORACLE_API_URL. The full URL and the type are also
        // saved to prefs, so they can be read without the intent.
        intent.putExtra("intent_url", ORACLE_API_URL + url)
        intent.putExtra("intent_type", type)
        prefs.put("broadcast_url", ORACLE_API_URL + url)
        prefs.put("intent_type", type)

        // Request code 1000 marks this launch when the result comes back to the hosting activity.
        activity.startActivityForResult(intent, 1000)

    }

    @JavascriptInterface
    fun callBroadcastingBack() {
        prefs = SharedPreference()
        utils = Utils()
        Log.d(TAG, "callBroadcastingBack :: callBroadcastingBack")

        runOnUiThread {
            // Script calls arrive off the main thread, so the dialog is built and shown on the
            // main thread. It gets the application context, and the activity goes to the
            // back-press handler.
            dialog = Dialog(activity.applicationContext)
            dialog.broadCastBackPress(activity)
        }
    }

    @JavascriptInterface
    fun callBroadcastingFinish() {
        prefs = SharedPreference()
        utils = Utils()
        Log.d(TAG, "callBroadcastingFinish :: callBroadcastingFinish")
        // The flag is stored before finish(), so it is already saved when the activity closes.
        prefs.put("back_broadcast", true)
        activity.finish()
    }

    @JavascriptInterface
    fun callLoginInit() {
        prefs = SharedPreference()
        utils = Utils()
        Log.d("callLoginInit", "Login Info Init:::")
        Singleton.loginInfoInit()
    }

    @JavascriptInterface
    fun callRediectUrl(url: String){
        prefs = SharedPreference()
        utils = Utils()
        
        // A non-empty URL is saved and also sets back_broadcast. An empty one only clears the
        // saved URL and leaves back_broadcast unchanged.
        if(url!=""){
            prefs.put("back_redirect_url", url)
            prefs.put("back_broadcast", true)
        }else{
            prefs.put("back_redirect_url", "")
        }
    }

    @JavascriptInterface
    fun goAppUpdate(packageName: String){
        prefs = SharedPreference()
        utils = Utils()

        // An empty package name is ignored, so no market page opens.
        if(packageName!=""){
            utils.goMarketUpdate(packageName, activity);
        }
    }

    @JavascriptInterface
    fun callKillApp(){
        prefs = SharedPreference()
        utils = Utils()
        Log.d(TAG, "callKillApp :: callKillApp")
        utils.exitApplication(activity)
    }

    @JavascriptInterface
    fun callRestartApp() {
        prefs = SharedPreference()
        utils = Utils()
        Log.d(TAG, "callKillApp :: callKillApp")
        // reloadActivity receives the hosting activity's current intent together with its extras.
        val intent = activity.intent
        utils.reloadActivity(activity, intent)
    }

}
