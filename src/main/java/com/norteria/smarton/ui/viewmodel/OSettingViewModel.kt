/*
 * Drives the account session against a remote service: it fetches an RSA public key, encrypts the
 * stored password with it, and then either calls the login endpoint or passes the credentials to a
 * WebView script for automatic login. Each network call is an RxJava chain that runs on the IO
 * scheduler, is observed on the main thread and is registered through addDisposable. Results are
 * written to SharedPreference keys such as auto_login, reg_accnt_id and webview_login_status. Each
 * successful login or user-info response ends in a push-registration call, whose accepted result
 * is posted through regPushInfoLiveData. The id, pwd and encryptedPwd fields carry data from the
 * key fetch to the login step.
 */
package com.norteria.smarton.ui.viewmodel

import android.app.Activity
import android.app.Application
import android.os.Build
import android.util.Log
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebView
import android.widget.Toast

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonArray
import com.norteria.smarton.R
import com.norteria.smarton.common.ORACLE_API_URL
import com.norteria.smarton.common.SharedPreference
import com.norteria.smarton.common.Utils
import com.norteria.smarton.common.dialog.Dialog
import com.norteria.smarton.data.api.response.ResponseModel
import com.norteria.smarton.data.api.service.OSettingService
import com.norteria.smarton.data.roomdb.RoomRepository
import com.norteria.smarton.ui.Singleton
import com.norteria.smarton.ui.base.BaseViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.math.BigInteger
import java.security.KeyFactory
import java.security.spec.RSAPublicKeySpec

import javax.crypto.Cipher

/**
 * The Application is passed only to RoomRepository.
 */
class OSettingViewModel(private val oService: OSettingService, application: Application) : BaseViewModel() {

    private val TAG = javaClass.simpleName
    private val _rsaPublicKeyLiveData = MutableLiveData<ResponseModel.RsaPublicKey>()
    private val _loginInfoLiveData = MutableLiveData<ArrayList<ResponseModel.LoginStatus>>()
    private val _regPushInfoLiveData = MutableLiveData<ResponseModel.RegPushInfo>()
    private val _popUpInfoLiveData = MutableLiveData<JsonArray>()
    val rsaPublicKeyLiveData: LiveData<ResponseModel.RsaPublicKey> get() = _rsaPublicKeyLiveData
    val loginInfoLiveData: LiveData<ArrayList<ResponseModel.LoginStatus>> get() = _loginInfoLiveData
    val regPushInfoLiveData: LiveData<ResponseModel.RegPushInfo> get() = _regPushInfoLiveData
    val popUpInfoLiveData: LiveData<JsonArray> get() = _popUpInfoLiveData

    /**
     * prefs and utils are set to fresh instances at the start of most calls. regPush reads prefs,
     * and reads utils when type is DI, without assigning either, so one of those calls must run
     * first or lateinit access throws.
     */
    lateinit var prefs: SharedPreference
    lateinit var utils: Utils
    private lateinit var dialog: Dialog

    private val repository: RoomRepository = RoomRepository(application)

    /**
     * id is what getRsaPublicKey sends to doLogin. pwd is the plaintext that setPwdRsaEncode
     * encrypts, so it must hold the password before a key arrives.
     */
    private var id: String = ""
    private var pwd: String = ""
    private var encryptedPwd: String = ""

    /**
     * Fetches the key, encrypts pwd and logs in with id. A failed fetch is only logged and shows
     * no dialog.
     */
    private fun getRsaPublicKey(activity: Activity){
        prefs = SharedPreference()
        dialog = Dialog(activity.applicationContext!!)

        val disposable = oService.rsaPublicKey()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {  }
                .subscribe({ key ->
                    encryptedPwd = setPwdRsaEncode(key)

                    doLogin(id, encryptedPwd, activity)
                }, {
                    Log.d(TAG, "response error, Excetion CODE_200")
                })

        addDisposable(disposable)
    }

    /**
     * Automatic-login path: the script receives the encrypted password, and rUrl and fUrl change
     * only by escaping. When auto_login is false, nothing happens beyond the key fetch and the
     * encryption.
     */
    fun getRsaPublicKeyAuto(activity: Activity, webView: WebView, rUrl: String, fUrl: String){
        prefs = SharedPreference()
        val mContext = activity.applicationContext!!
        dialog = Dialog(mContext)

        val disposable = oService.rsaPublicKey()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { }
                .subscribe({ key ->
                    pwd = prefs.get("login_pwd", "")
                    // pwd must be loaded from prefs first because setPwdRsaEncode reads the field,
                    // not a parameter.
                    encryptedPwd = setPwdRsaEncode(key)

                    val id = prefs.get("login_id", "")
                    // Shadows the pwd field, so the script gets encryptedPwd while the field keeps
                    // the plaintext.
                    val pwd = encryptedPwd
                    val autoLogin = prefs.get("auto_login", false)
                    if(autoLogin) {
                        // Cookies are cleared through Utils and the change is persisted: flush on
                        // API 21 and above, CookieSyncManager.sync below it.
                        utils.clearCookies(activity.applicationContext)

                        val cookieManager: CookieManager = CookieManager.getInstance()
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            cookieManager.flush()
                        } else {
                            val cookieSyncMngr = CookieSyncManager.createInstance(mContext)
                            cookieSyncMngr.sync()
                        }

                        // Restore the stored web cookies (name=value part only) for the API host
                        val domainSet = prefs.get("web_cookie_name", hashSetOf<String>())
                        domainSet?.forEach { value ->
                            val cookieString =
                                value.split(";")[0] + ";"
                            // Example: a stored entry "sid=abc; Path=/; HttpOnly" becomes
                            // "sid=abc;". A null set from prefs skips the loop.
                            cookieManager.setCookie(ORACLE_API_URL, cookieString)
                        }

                        // reg_push_id_state is reset to false on each automatic login.
                        prefs.put("reg_push_id_state", false)

                        // Each argument is escaped so that a quote inside the id or the URLs
                        // cannot end the JavaScript string early.
                        webView.loadUrl("javascript:appLoginAuto('${escapeJs(id)}', '${escapeJs(pwd)}', '${escapeJs(rUrl)}', '${escapeJs(fUrl)}');")
                    }
                }, {
                    // Unlike getRsaPublicKey, a failed key fetch here shows a network-error dialog
                    // with code 200.
                    dialog.showNetworkError("200", activity, activity.intent)
                    Log.d(TAG, "response error, Excetion CODE_200")
                })

        addDisposable(disposable)
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private fun escapeJs(value: String): String {
        // Backslashes are doubled before quotes are escaped; otherwise the backslash added for
        // each quote would itself be doubled. Example: input a'b\c gives a\'b\\c.
        return value.replace("\\", "\\\\").replace("'", "\\'")
    }

    /**
     * Builds an RSA public key from the modulus and exponent in the response and encrypts the pwd
     * field with PKCS#1 v1.5 padding. The result is returned as the hex text from
     * Utils.bytesToHex.
     */
    private fun setPwdRsaEncode(key: ResponseModel.RsaPublicKey) : String{
        utils = Utils()
        prefs = SharedPreference()
        Log.d(TAG, "setRsaEncode")

        val modulus: String = key.publicKeyModulus
        val exponent: String = key.publicKeyExponent
        val cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding")
        // Both values are parsed as base-16, so an exponent of "10001" gives 65537.
        val m = BigInteger(modulus, 16)
        val e = BigInteger(exponent, 16)
        val spec = RSAPublicKeySpec(m, e)
        val publicKey = KeyFactory.getInstance("RSA").generatePublic(spec)
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        Log.d(TAG, "암호화 준비 완료")

        // Kotlin's toByteArray uses UTF-8. With PKCS#1 padding the plaintext must be at least 11
        // bytes shorter than the modulus, or doFinal throws.
        val encBytes = cipher.doFinal(pwd.toByteArray())
        val encryptPwd: String = utils.bytesToHex(encBytes).toString()

        return encryptPwd
    }

    /**
     * A non-empty id refreshes the user through getUserInfo with route T. An empty id resets the
     * shared login info and clears cookies without any network call.
     */
    fun loginProcess(id: String, activity: Activity) {
        utils = Utils()
        prefs = SharedPreference()
        Log.d(TAG, "loginProcess")
        val mContext = activity.applicationContext
        if(id != ""){
            getUserInfo(id, "T", activity)
        }else{
            Singleton.loginInfoInit()
            utils.clearCookies(mContext)
        }
    }

    /**
     * The device fields are fixed: corp tg, os Android and the last flag Y.
     */
    private fun doLogin(id: String, pwd: String, activity: Activity) {
        prefs = SharedPreference()
        dialog = Dialog(activity.applicationContext!!)

        val disposable = oService.login(id, pwd, "tg", "Android", "Y")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { }
            .subscribe({
                // A non-empty list means success, and only its first entry supplies the nickname
                // and account id, with push registration running as DMI for that account. An empty
                // list registers as DI with no account.
                if(it.isNotEmpty()){
                    Log.d(TAG, "로그인 성공 : $it")
                    Singleton.loginInfo = it
                    prefs.put("webview_login_type", "login_type_norteria")
                    prefs.put("login_nickname", it[0].nickname)
                    prefs.put("reg_accnt_id", it[0].accntId)
                    prefs.put("auto_login", true)
                    regPushInfo("DMI", prefs.get("firebase_token", ""), it[0].accntId, "Android", "tg", prefs.get("reg_push_rcv_push", "N"), activity)
                }else {
                    regPushInfo("DI", prefs.get("firebase_token", ""), "", "Android", "tg", prefs.get("reg_push_rcv_push", "N"), activity)
                }
                },{
                // On failure only webview_login_status is set to FAIL, and no push registration
                // runs.
                Log.d(TAG, it.message + " |201")
                prefs.put("webview_login_status", "FAIL")
            })

        addDisposable(disposable)
    }

    /**
     * route is passed straight to the service; loginProcess uses T.
     */
    fun getUserInfo(id: String, route: String, activity: Activity){
        prefs = SharedPreference()
        dialog = Dialog(activity.applicationContext!!)

        val disposable = oService.getUserInfo(id, route)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { }
                .subscribe({ info ->
                    val userInfo = info.ui
                    // A null ui ends the session: the stored id, password, nickname and account
                    // are blanked and the status becomes GUEST. regPush with DI then also resets
                    // the shared login info and cookies.
                    if(userInfo != null){
                        prefs.put("webview_login_type", "login_type_norteria")
                        prefs.put("login_nickname", userInfo.nickname)
                        prefs.put("reg_accnt_id", userInfo.accnt_id)
                        prefs.put("webview_login_status", "FINISH")
                        prefs.put("auto_login", true)
                        regPush("DMI", userInfo.accnt_id, activity)
                    }else{
                        prefs.put("login_id", "")
                        prefs.put("login_pwd", "")
                        prefs.put("login_nickname", "")
                        prefs.put("reg_accnt_id", "")
                        prefs.put("webview_login_status", "GUEST")
                        regPush("DI", "", activity)
                    }
                }, {
                    dialog.showNetworkError("200", activity, activity.intent)
                    Log.d(TAG, "response error, Excetion CODE_200")
                })

        addDisposable(disposable)
    }

    /**
     * Registers the device for push with the given parameters and stores them in prefs once the
     * server accepts them.
     */
    fun regPushInfo(type: String, regId: String, accntId: String, os: String, corp: String, rcvPush: String, activity: Activity) {
        prefs = SharedPreference()
        val mContext = activity.applicationContext!!
        dialog = Dialog(mContext)

        val disposable = oService.regPushInfo(type = type
            , reg_id = regId
            , accnt_id = accntId
            , os = os
            , corp = corp
            , rcv_push = rcvPush)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { }
            .subscribe({
                // Any nonzero result counts as success. A zero result changes nothing and posts
                // nothing.
                if(it.result != 0){
                    Log.d(TAG, "regPushInfo Call Success :: " + ORACLE_API_URL + "?type=" +type  + "&reg_id=" + regId + "&id=" + accntId + "&os=" + os + "&corp=" + corp + "&rcv_push=" + rcvPush)
                    prefs.put("reg_push_type", type)
                    prefs.put("reg_accnt_id", accntId)
                    prefs.put("reg_push_os", os)
                    prefs.put("reg_push_corp", corp)
                    prefs.put("reg_push_rcv_push", rcvPush)

                    // The agree or decline toast shows only when set_push_marketing was raised.
                    // The flag is cleared on every success, so one raise yields at most one toast.
                    if(prefs.get("set_push_marketing", false)) {
                        if (rcvPush == "Y") {
                            Toast.makeText(mContext, mContext.getString(R.string.toast_push_agree), Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.toast_push_degree), Toast.LENGTH_SHORT).show()
                        }
                    }
                    prefs.put("set_push_marketing", false)
                    _regPushInfoLiveData.postValue(it)
                }
            }, {
                dialog.showNetworkError("203", activity, activity.intent)
                Log.d(TAG, "response error, Excetion CODE_203")
            })

        addDisposable(disposable)
    }

    /**
     * Keeps the popup JSON in Singleton and also posts it to popUpInfoLiveData. A failure shows
     * the dialog with code 205.
     */
    fun getPopupInfo(activity: Activity){
        dialog = Dialog(activity.applicationContext!!)

        val disposable = oService.getPopupInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { }
                .subscribe({
                    Singleton.popUpInfoJson = it
                    _popUpInfoLiveData.postValue(it) },
                        {
                            dialog.showNetworkError("205", activity, activity.intent)
                            Log.d(TAG, "response error, Excetion")
                        })

        addDisposable(disposable)
    }

    /**
     * Fills in the token and the receive-push choice from prefs, defaulting the choice to N. For
     * DI it first resets the login info and cookies.
     */
    fun regPush(type: String, accntId: String, activity: Activity) {
        val mContext = activity.applicationContext

        if(type == "DI") {
            Singleton.loginInfoInit()
            utils.clearCookies(mContext)
        }

        regPushInfo(type, prefs.get("firebase_token", ""), accntId, "Android", "tg", prefs.get("reg_push_rcv_push", "N"), activity)
    }
}
