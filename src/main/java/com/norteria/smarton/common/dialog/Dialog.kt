/*
 * Builds and shows the app's modal dialogs on a given Activity, using MainDialog, or
 * PermissionDialog for the settings prompt. Each show method follows the same steps: set the text,
 * make the dialog non-cancelable, attach button listeners, then store the created AlertDialog in
 * customDialog and show it. Every listener dismisses customDialog and sets it to null before it
 * acts. A new call replaces the field without closing a dialog that is already open. Button
 * actions write flags to SharedPreference, finish the activity, exit the app through Utils, open
 * the app settings screen, send a push registration through OSettingViewModel, or answer a WebView
 * JsResult.
 */
package com.norteria.smarton.common.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.webkit.JsResult
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.nhn.android.idp.common.util.DeviceAppInfo
import com.norteria.smarton.R
import com.norteria.smarton.common.PERMISSION_CAMERA
import com.norteria.smarton.common.PERMISSION_STORAGE
import com.norteria.smarton.common.PERMISSION_TEL
import com.norteria.smarton.common.SharedPreference
import com.norteria.smarton.common.Utils
import com.norteria.smarton.ui.viewmodel.OSettingViewModel

import org.koin.android.ext.android.inject

/**
 * Although it extends AppCompatActivity, Dialog is built with a Context, and only appUpdateDialog
 * (packageName) and the push-cancel Toast read that context; everything else uses the activity
 * passed to each method.
 */
class Dialog(var context: Context) : AppCompatActivity() {
    /**
     * Koin resolves the view model lazily, so it is only looked up when the push consent dialog's
     * submit button is tapped.
     */
    private val oViewModel : OSettingViewModel by inject()

    /**
     * Holds only the most recently shown dialog, so dismissDialog and the listeners act on
     * whichever show method ran last.
     */
    var customDialog: AlertDialog?= null    //  공통 다이얼로그
    private var prefs: SharedPreference? = null     //  쉐어드프리퍼런스
    private var utils = Utils()

    init {
        // One SharedPreference is created per Dialog instance and shared by every method's flag
        // writes.
        prefs = SharedPreference()
    }

   /*
    * - 다이얼로그 닫기
    */
    fun dismissDialog(activity: Activity) {
        // Does nothing when no dialog is showing; the activity parameter is not read.
        customDialog?.dismiss()
        customDialog = null
    }

    /*
     * - 방송 재접속 다이얼로그, 확인 시 화면 닫기
     */
    fun reconnectBroadcast(activity:Activity) {
        val dialog = MainDialog(activity)
        dialog.dialogText.text = activity.resources.getString(R.string.dialog_reconnect_broadcast)
        dialog.submitButton.text = activity.resources.getString(R.string.dialog_text_confirm)
        dialog.cancelable = false
        // network_state is stored as 1 as soon as the dialog is built, before the user taps
        // anything.
        prefs!!.put("network_state", 1)
        dialog.submitClickListener {
            customDialog?.dismiss()
            customDialog =null
            // back_broadcast is the same flag broadCastBackPress sets, written before the screen
            // is finished.
            prefs?.put("back_broadcast", true)
            activity.finish()
        }
        customDialog = dialog.create()
        customDialog?.show()
    }

    /*
    * - 앱 업데이트
    */
    fun appUpdateDialog(activity: Activity) {
        val appPackageName = context.packageName
        val dialog = MainDialog(activity)
        dialog.dialogText.text = activity.resources.getString(R.string.dialog_app_update)
        dialog.cancelable = false
        dialog.submitClickListener {
            // Opens the store page, then exits; because the cancel button also exits, neither
            // button leads back into the app.
            utils.goMarketUpdate(appPackageName, activity)
            customDialog?.dismiss()
            customDialog =null
            utils.exitApplication(activity)
        }
        dialog.cancelClickListener {
            customDialog?.dismiss()
            customDialog =null
            utils.exitApplication(activity)
        }
        customDialog = dialog.create()
        customDialog?.show()
    }

    /*
     * - 권한요청 다이얼로그
     */
    fun showPermissionDialog(activity: Activity, permissionList: Array<String>) {
        // Request code 100 identifies this request when the activity receives the permission
        // result.
        val PERMISSION_ALL = 100
        val dialog = MainDialog(activity)
        dialog.dialogText.text = activity.resources.getString(R.string.dialog_permission)
        dialog.cancelable = false
        dialog.submitClickListener {
            val rejectedPermissionList = ArrayList<String>()
            // The list always starts with "dumy", so the requested array is never empty; for
            // example, with CAMERA granted and STORAGE denied, the request is ["dumy", STORAGE].
            rejectedPermissionList.add("dumy")
            for (permission in permissionList) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    rejectedPermissionList.add(permission)
                }
            }
            ActivityCompat.requestPermissions(activity, rejectedPermissionList.toTypedArray(), PERMISSION_ALL)
            // These flags are written right after the request is issued, without waiting for the
            // user's answers.
            prefs?.put("first_check_permission", true)
            prefs?.put("network_access", true)
            customDialog?.dismiss()
            customDialog = null
        }
        dialog.cancelClickListener {
            customDialog?.dismiss()
            customDialog = null
            utils.exitApplication(activity)
        }
        customDialog = dialog.create()
        customDialog?.show()
    }

    /*
     * - PUSH 동의
     */
    fun showPushAgreeDialog(activity: Activity) {
        val dialog = MainDialog(activity)
        dialog.dialogText.text = activity.resources.getString(R.string.dialog_push_agree)
        dialog.cancelable = false
        dialog.submitClickListener {
            prefs?.put("reg_push_rcv_push", "Y")
            prefs?.put("setting_notification", true)
            prefs?.put("setting_vibrate", true)
            // Registers RCV_PUSH with "Y", sending the stored firebase_token, or an empty string
            // when the key is missing or prefs is null.
            oViewModel.regPushInfo("RCV_PUSH",
                prefs?.get("firebase_token", "") ?: "", "", "Android", "tg", "Y", activity)
            customDialog?.dismiss()
            customDialog =null
        }
        dialog.cancelClickListener {
            prefs?.put("reg_push_rcv_push", "N")
            prefs?.put("setting_notification", false)
            prefs?.put("setting_vibrate", false)
            customDialog?.dismiss()
            customDialog =null
            // The toast uses the constructor context, not the activity parameter.
            Toast.makeText(context
                , context.getString(R.string.toast_push_pop_cancel)
                , Toast.LENGTH_SHORT).show()
        }
        customDialog = dialog.create()
        customDialog?.show()
    }

    /*
    * - 3g/4g 데이터 경고 다이얼로그
    */
    fun show3g4gDataError(activity: Activity, networkAccess: Boolean) {
        val dialog = MainDialog(activity)
        // With networkAccess true the dialog is only a warning and confirm just closes it; with
        // false, confirm also finishes the activity.
        var msg = if(networkAccess) {
            activity.resources.getString(R.string.dialog_mobile_data_warning)
        } else {
            activity.resources.getString(R.string.dialog_mobile_data)
        }
        dialog.dialogText.text = msg
        dialog.cancelable = false
        dialog.submitClickListener {
            customDialog?.dismiss()
            customDialog =null
            if(!networkAccess) {
                activity.finish()
            }
        }
        customDialog = dialog.create()
        customDialog?.show()
    }

    /*
     * - 환경설정 이동 다이얼로그
     */
    fun permissionDetailsSettings(code:Int, activity: Activity) {
        val dialog = PermissionDialog(activity)
        // PERMISSION_TEL, PERMISSION_STORAGE and PERMISSION_CAMERA select a message for a specific
        // permission; any other code shows the generic settings message.
        var msg = when(code) {
            PERMISSION_TEL -> {
                activity.resources.getString(R.string.dialog_tel_permission)
            }
            PERMISSION_STORAGE -> {
                activity.resources.getString(R.string.dialog_storage_permission)
            }
            PERMISSION_CAMERA -> {
                activity.resources.getString(R.string.dialog_camera_permission)
            }
            else -> {
                activity.resources.getString(R.string.dialog_permission_detail_settings)
            }
        }
        dialog.dialogText.text = msg
        dialog.cancelable = false
        dialog.settingClickListener {
            customDialog?.dismiss()
            customDialog =null
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // The package URI opens this app's detail page in system settings, and the flags start
            // it in a fresh task that clears the existing one.
            intent.data = Uri.parse("package:" + DeviceAppInfo.getPackageName(activity.applicationContext))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            activity.startActivity(intent)
        }
        dialog.cancelClickListener {
            customDialog?.dismiss()
            customDialog =null
        }
        customDialog = dialog.create()
        customDialog?.show()
    }

    /*
     * - 웹뷰 alert 메시지
     */
    fun showWebViewAlert(activity: Activity, msg: String, result: JsResult?) {
        val dialog = MainDialog(activity)
        var msg1 = ""
        // An empty msg leaves msg1 as the empty string, so the dialog shows whatever text the page
        // passed.
        if(msg != "") {
            msg1 = msg
        }
        dialog.dialogText.text = msg1
        dialog.cancelable = false
        dialog.submitClickListener {
            customDialog?.dismiss()
            customDialog =null
            // The alert's only button cancels the JsResult, and a null result just closes the
            // dialog.
            result?.cancel()
        }
        customDialog = dialog.create()
        customDialog?.show()
    }

    /*
     * - 웹뷰 Confirm 메시지
     */
    fun showWebViewConfirm(activity: Activity, msg: String, url: String, result: JsResult?) {
        val dialog = MainDialog(activity)
        var msg1 = ""
        if(msg != "") {
            msg1 = msg
        }
        dialog.dialogText.text = msg1
        dialog.cancelable = false

        dialog.submitClickListener {
            customDialog?.dismiss()
            customDialog =null
            // confirm makes the page's confirm() return true and cancel makes it return false, so
            // the page waits until one button is tapped.
            result?.confirm()
        }
        dialog.cancelClickListener {
            customDialog?.dismiss()
            customDialog =null
            result?.cancel()
        }
        customDialog = dialog.create()
        customDialog?.show()
    }

    /*
    * - 앱 완전 종료 다이얼로그
    */
    fun showAppKillProcess(activity: Activity) {
        val dialog = MainDialog(activity)
        dialog.dialogText.text = activity.resources.getString(R.string.dialog_kill_application)
        dialog.cancelable = false
        dialog.submitClickListener {
            customDialog?.dismiss()
            customDialog =null
            utils.exitApplication(activity)
        }
        dialog.cancelClickListener {
            customDialog?.dismiss()
            customDialog =null
        }
        customDialog = dialog.create()
        customDialog?.show()
    }

    /*
   * - 앱 체크 다이얼로그, 확인 시 앱 종료
   */
    fun appCheckDialog(activity: Activity, checkMsg: String) {
        // A non-empty checkMsg replaces the default app-check text; either way, confirm exits the
        // application.
        var msg1 = activity.resources.getString(R.string.dialog_app_check)
        if(checkMsg != "") {
            msg1 = checkMsg
        }
        val dialog = MainDialog(activity)
        dialog.dialogText.text = msg1
        dialog.cancelable = false
        dialog.submitClickListener {
            customDialog?.dismiss()
            customDialog =null
            utils.exitApplication(activity)
        }
        customDialog = dialog.create()
        customDialog?.show()
    }

    /*
    * - 방송 화면에서 back키 클릭시
    */
    fun broadCastBackPress(activity: Activity) {
        // intent_type defaults to "live", and only the exact value "vod" switches to the VOD
        // message.
        val intentType = prefs?.get("intent_type", "live")
        var msg = activity.resources.getString(R.string.dialog_broadcast_live_backpress)
        val dialog = MainDialog(activity)
        if(intentType == "vod") {
            msg = activity.resources.getString(R.string.dialog_broadcast_vod_backpress)
        }
        dialog.dialogText.text = msg
        dialog.cancelable = false
        dialog.submitClickListener {
            customDialog?.dismiss()
            customDialog =null
            prefs?.put("back_broadcast", true)
            activity.finish()
        }
        dialog.cancelClickListener {
            customDialog?.dismiss()
            customDialog =null
        }
        customDialog = dialog.create()
        customDialog?.show()
    }

    /*
    * - 네트워크 연결 문제시 다이얼로그
    */
    fun showNetworkError(msg:String, activity: Activity, intent: Intent) {
        val dialog = MainDialog(activity)
        // The caller's detail is appended in brackets; for example, msg "timeout" gives the
        // connection-error text followed by "[timeout]".
        dialog.dialogText.text = activity.resources.getString(R.string.dialog_network_connection_error) + "[$msg]"
        dialog.submitButton.text = activity.resources.getString(R.string.dialog_network_reconnect)
        dialog.cancelButton.text = activity.resources.getString(R.string.dialog_network_exit)
        dialog.cancelable = false
        dialog.submitClickListener {
            customDialog?.dismiss()
            customDialog =null
            // Reconnect reloads the activity with the caller-supplied intent, while the exit
            // button ends the app.
            utils.reloadActivity(activity, intent)
        }
        dialog.cancelClickListener {
            customDialog?.dismiss()
            customDialog =null
            utils.exitApplication(activity)
        }
        customDialog = dialog.create()
        customDialog?.show()
    }
}
