/*
 * Runs the startup screen: it turns on crash reporting outside debug builds, requests a Firebase
 * token and asks the view model for a version check. When the server answers with result 1, it
 * compares the installed version against the server's minimum and check flag. If both pass, it
 * shows the permission dialog or goes straight to initialize, and a permission result also leads
 * to initialize. initialize registers the device number and push info through two view models and
 * opens MainActivity once push registration reports result 1. The steps pass values through prefs
 * in order: versionCheck stores current_version before initialize sends it with the app log.
 */
package com.norteria.smarton.ui.view.activity

import android.Manifest
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.lifecycle.Observer
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.norteria.smarton.R
import com.norteria.smarton.common.DEBUG
import com.norteria.smarton.common.Utils
import com.norteria.smarton.common.dialog.Dialog
import com.norteria.smarton.common.service.FirebaseService
import com.norteria.smarton.data.api.response.ResponseModel
import com.norteria.smarton.data.roomdb.RoomInstance
import com.norteria.smarton.databinding.ActivityMainBinding
import com.norteria.smarton.ui.Singleton
import com.norteria.smarton.ui.base.BaseActivity
import com.norteria.smarton.ui.viewmodel.ISplashViewModel
import com.norteria.smarton.ui.viewmodel.MSplashViewModel
import com.norteria.smarton.ui.viewmodel.OSettingViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class SplashActivity : BaseActivity<ActivityMainBinding, MSplashViewModel>() {

    lateinit var firebase: FirebaseService
    override var TAG: String = javaClass.simpleName

    private lateinit var roomInstance: RoomInstance
    override val mViewModel: MSplashViewModel by viewModel()

    private val oViewModel: OSettingViewModel by inject()

    private val iViewModel: ISplashViewModel by inject()

    private val permissionRequestCode = 100
    /**
     * Passed as a whole to the permission dialog.
     */
    private var permissionList = arrayOf(
        Manifest.permission.INTERNET,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.FOREGROUND_SERVICE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.WAKE_LOCK,
        Manifest.permission.VIBRATE
    )
    private var result: String? = null
    /**
     * Read with !! when the version result arrives, so initStartView must set it first.
     */
    private var checkPermission: Boolean? = null
    private var regPushResult: String? = null

    override val layoutResourceId: Int
        get() = R.layout.splash

    override fun initStartView() {
        dialog = Dialog(this)
        firebase = FirebaseService()
        utils = Utils()
        // The !! throws if no database instance is returned, stopping startup here.
        roomInstance = RoomInstance.getInstance(this)!!

        checkPermission = prefs.get("first_check_permission", false)

    }

    override fun initDataBinding() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(DEBUG.not())
        firebase.getFirebaseInstanceId(mContext)

        var token = prefs.get("firebase_token", "fail")
        if(token != "fail" || token != "") {
            // The request goes out before the observer is attached, but LiveData hands its latest
            // value to a newly active observer, so a fast reply is still seen.
            mViewModel.chkVersion("norteria-aos-new", "Android", this@SplashActivity )
            mViewModel.versionCheckLiveData.observe(this, Observer {
                Log.d(TAG, "versionCheckLiveData : "+it.result.toString())
                // Any result other than 1, or a failed version check, leaves the splash screen
                // showing with nothing further started.
                if(it.result == 1) {
                    if(versionCheck(it.mobileInfo)) {
                        // The flag comes from prefs, defaulting to false, so the permission dialog
                        // is shown until something stores true; otherwise startup goes straight to
                        // initialize.
                        if(!checkPermission!!) {
                            dialog.showPermissionDialog(this, permissionList)
                        } else initialize()
                    }
                }
            })
        }
    }

    override fun initAfterBinding() {}

    fun initialize() {
        // When no own number is stored, setOwnNum is called instead of the reg-id and app-log
        // updates.
        mViewModel.getOwnNum().observe(this, Observer {
            if (it != null) {
                Log.d(TAG, "updateRegId")
                mViewModel.updateRegId()
                mViewModel.updateAppLog(it.own_num, prefs.get("current_version", ""), this)
            } else {
                mViewModel.setOwnNum(this)
            }
            // The observer removes itself after its first emission, so the reg-id update or
            // setOwnNum runs once per call to initialize.
            mViewModel.getOwnNum().removeObservers(this)
        })

        var autoLogin = prefs.get("auto_login", false)
        var tempId = prefs.get("login_id", "")
        var tempPwd = prefs.get("login_pwd", "")
        var accntId = prefs.get("reg_accnt_id", "")

        // All three conditions must hold to use DMI. For example, auto_login true with login_id
        // "a" but an empty reg_accnt_id falls back to DI with an empty account id.
        if (autoLogin == true && tempId != "" && accntId != "") {
            prefs.put("webview_login_status","")
            regPush("DMI", accntId)
        } else {
            regPush("DI", "") // REG_ACCNT_ID 값이 없을경우 Regtype을 DI로 실행
        }

        // Only a result of 1 moves on. Any other result keeps the user on this screen.
        oViewModel.regPushInfoLiveData.observe(this, Observer {
            if (it.result == 1) {
                // network_state is stored as 1 before MainActivity starts, and finish removes the
                // splash screen from the back stack.
                Intent(this, MainActivity::class.java).run {
                    prefs.put("network_state", 1)
                    startActivity(this)
                }
                finish()
            }
        })
    }

    /**
     * Both branches send the same arguments, but DI first resets Singleton login info and clears
     * cookies. Any other type sends nothing.
     */
    fun regPush(type: String, accntId: String){
        if(type == "DI"){
            Singleton.loginInfoInit()
            utils.clearCookies(mContext)
            oViewModel.regPushInfo(
                type,
                prefs.get("firebase_token", ""),
                accntId,
                "Android",
                "tg",
                prefs.get("reg_push_rcv_push","N"),
                this
            )
        }else if(type == "DMI"){
            oViewModel.regPushInfo(
                type,
                prefs.get("firebase_token", ""),
                accntId,
                "Android",
                "tg",
                prefs.get("reg_push_rcv_push","N"),
                this
            )
        }
    }


    /**
     * Returns false if either dialog is shown. Both checks always run, so both dialogs can appear
     * together. The prefs writes happen whatever the outcome.
     */
    private fun versionCheck(mobileInfo: ResponseModel.MobileInfo): Boolean{
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        val marketVersion = mobileInfo.appVersion
        var versionCode = 0.toLong()
        val versionName = packageInfo.versionName
        var bool = true

        // longVersionCode exists only from API 28. Older devices use the int versionCode, widened
        // to Long. The value is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            versionCode = packageInfo.longVersionCode
        } else {
            versionCode = packageInfo.versionCode.toLong()
        }

        // Version names are compared number by number (1.10.0 is above 1.9.0), so the installed
        // name must be at or above appMinVersion or the update dialog is shown and startup stops
        // here.
        val installed = versionName!!.split(".").map { it.toIntOrNull() ?: 0 }
        // Missing parts count as 0 and non-numeric parts parse as 0. For example, installed "1.2"
        // against minimum "1.2.1" compares [1,2,0] with [1,2,1]. The third part gives -1, so the
        // update dialog is shown.
        val minimum = mobileInfo.appMinVersion.toString().split(".").map { it.toIntOrNull() ?: 0 }
        val comparison = (0 until maxOf(installed.size, minimum.size))
            .map { installed.getOrElse(it) { 0 }.compareTo(minimum.getOrElse(it) { 0 }) }.firstOrNull { it != 0 } ?: 0
        if (comparison < 0) {
            dialog.appUpdateDialog(this)
            bool = false
        }

        // A checkYn of "Y" blocks startup even when the version passes, and shows checkMsg to the
        // user.
        if(mobileInfo.checkYn == "Y") {
            dialog.appCheckDialog(this, mobileInfo.checkMsg.toString())
            bool = false
        }

        prefs.put("current_version", versionName)
        prefs.put("market_version", marketVersion)
        prefs.put("package_name", packageInfo.packageName)
        prefs.put("app_uid", packageInfo.applicationInfo.uid)

        Log.d(TAG, "CURRENT Build.Version :${Build.VERSION.SDK_INT}| versionCode : $versionCode | versionName : $versionName | marketVersionName : $marketVersion")
        return bool
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes any dialog still open so it does not outlive the activity.
        dialog.dismissDialog(this)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Startup continues whatever the grant results are, so initialize runs even when
        // permissions are refused.
        initialize()
    }
}
