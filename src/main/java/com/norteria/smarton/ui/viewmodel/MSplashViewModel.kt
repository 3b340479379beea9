/*
 * Runs the splash screen's server calls and shares their results with the UI. Each request method
 * creates a Dialog from the activity's application context, runs a service call on the IO
 * scheduler, handles the result on the main thread and registers the subscription with
 * addDisposable. setOwnNum fetches the device's own number, publishes it through splashResponse,
 * saves a DeviceInfo row in Room and then calls updateAppLog. A failed call shows a network error
 * dialog with its own code, from 100 to 103. The dialog field is replaced on every call, so a late
 * error uses the Dialog created most recently.
 */
package com.norteria.smarton.ui.viewmodel

import android.app.Activity
import android.app.Application
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.norteria.smarton.common.SharedPreference
import com.norteria.smarton.common.dialog.Dialog
import com.norteria.smarton.data.api.response.ResponseModel
import com.norteria.smarton.data.api.service.MSplashService
import com.norteria.smarton.data.roomdb.RoomRepository
import com.norteria.smarton.data.roomdb.model.DeviceInfo
import com.norteria.smarton.ui.base.BaseViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MSplashViewModel(private val mService : MSplashService, application: Application) : BaseViewModel() {

    private val TAG = this::class.java.simpleName

    private val repository = RoomRepository(application)
    /**
     * Set only by setOwnNum's success path, updateRegId and exitLive; reading it before one of
     * these has run throws UninitializedPropertyAccessException.
     */
    lateinit var prefs: SharedPreference
    private val _splashResponseLiveData = MutableLiveData<ResponseModel.OwnNumResponse>()
    private val _versionCheckLiveData = MutableLiveData<ResponseModel.ChkAppVersion>()

    val splashResponse: LiveData<ResponseModel.OwnNumResponse> get() = _splashResponseLiveData
    val versionCheckLiveData: LiveData<ResponseModel.ChkAppVersion> get() = _versionCheckLiveData

    private lateinit var dialog: Dialog
    /**
     * The Room query is created on the first getOwnNum call, and the same LiveData is returned
     * after that.
     */
    private val deviceInfo: LiveData<DeviceInfo> by lazy { repository.getDeviceInfo() }

    fun getOwnNum(): LiveData<DeviceInfo> = deviceInfo

    fun setOwnNum(activity: Activity) {

        Log.d(TAG, "setOwnNum : start")
        dialog = Dialog(activity.applicationContext)

        // 휴대폰 고유번호 불러오기
        addDisposable(
            mService.reqOwnNum()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { }
                .subscribe(
                    {
                        Log.d(TAG, "setOwnNum : ${it.own_num}")
                        // A response without an own number is dropped: nothing is posted, stored
                        // or sent to updateAppLog, and no error dialog appears.
                        if (it.own_num != null) {
                            _splashResponseLiveData.postValue(it)
                            prefs = SharedPreference()
                            // The row always has id 1 and corp code "T". The FCM token is read
                            // from preferences and defaults to "" when none is saved.
                            repository.insertDeviceInfo(
                                DeviceInfo(
                                    1,
                                    it.own_num,
                                    "T",
                                    prefs.get("firebase_token","")
                                )
                            )
                            // The app log is sent only after the device row is queued for insert.
                            // The version defaults to "0.0.0" when current_version is unset.
                            updateAppLog(it.own_num, prefs.get("current_version","0.0.0"), activity)
                        }
                    },
                    {
                        dialog.showNetworkError("100", activity, activity.intent)
                        Log.d(TAG, "response error, Excetion CODE_100")
                    }
                )
        )
    }

    /**
     * Copies the firebase_token saved in preferences into the stored device info, so call it after
     * that preference changes.
     */
    fun updateRegId() {
        prefs = SharedPreference()
        repository.updateFcmToken(prefs.get("firebase_token", ""))
    }

    /**
     * Always returns "0" right away. The real answer arrives later through versionCheckLiveData.
     */
    fun chkVersion(appName : String, os: String, activity: Activity): String {

        dialog = Dialog(activity.applicationContext)

        // 서버에 저장되어 있는 버전과 현재 버전 값 비교
        addDisposable(
            mService.chkAppVersion(
                appName = appName,
                os = os
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { }
                .subscribe(
                    {
                        // When the result is 0, nothing is posted, so observers get no update for
                        // that check.
                        if (it.result != 0) {
                            _versionCheckLiveData.postValue(it)
                        }
                    },
                    {
                        dialog.showNetworkError("101", activity, activity.intent)
                        Log.d(TAG, "response error, Excetion CODE_101")
                    }
                )
        )

        return 0.toString()
    }

    /**
     * Always returns "0", and the caller gets no result from the log request.
     */
    fun updateAppLog(ownNum: String, appVersion: String, activity: Activity) : String {

        dialog = Dialog(activity.applicationContext)

        // 각종 로그 기록
        addDisposable(
            mService.updateAppLog(
                appName = "norteria-aos-new",
                ownNum = ownNum,
                appVersion = appVersion,
                corpCd = "T",
                os = "Android"
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    // This method shows its error dialog in doOnError, which runs before the error
                    // consumer below, and the consumer only logs. The other methods show the
                    // dialog from the consumer instead.
                    dialog.showNetworkError("102", activity, activity.intent)
                }
                .subscribe(
                    {
                        if (it.result != 0) {
                            Log.d(TAG, "로그 작성 완료")
                        }
                    },
                    {
                        Log.d(TAG, "로그 작성 중 response error, Excetion CODE_102")
                    }
                )
        )

        return 0.toString()
    }

    /**
     * Sends an exit event for the given live and analysis ids. The account id and nickname come
     * from preferences and default to "0" and "unknown" when not logged in. Always returns "0".
     */
    fun exitLive(liveId : String, analId : String, activity: Activity) : String {

        dialog = Dialog(activity.applicationContext)

        prefs = SharedPreference()
        val id = prefs.get("login_id", "0")
        val nk = prefs.get("login_nickname", "unknown")

        // 방송 종료 시 로그 기록
        addDisposable(
            mService.exitLive(
                live_id = liveId,
                anal_id = analId,
                accnt_id = id,
                corp_cd = "T",
                os = "Android",
                nickname = nk,
                user_action = "exit",
                browser = "norteria-aos-new"
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { }
                .subscribe(
                    {
                        if (it.result != 0) {
                            Log.d(TAG, "방송 종료 로그 작성 완료")
                        }
                    },
                    {
                        dialog.showNetworkError("103", activity, activity.intent)
                        Log.d(TAG, "방송 종료 로그 작성 중 response error, Excetion CODE_103")
                    }
                )
        )
        return 0.toString()
    }

}
