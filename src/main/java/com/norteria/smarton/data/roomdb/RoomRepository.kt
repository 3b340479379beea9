/*
 * Wraps the shared Room database for callers holding an Application. Reads come back as LiveData
 * queried once at construction and reused. Each write starts a new background Thread that calls
 * one DAO method. Construction needs getInstance to return non-null, which the !! asserts.
 * getPushInfo is the one synchronous read, and it runs on the caller's thread.
 */
package com.norteria.smarton.data.roomdb

import android.app.Application

import androidx.lifecycle.LiveData

import com.norteria.smarton.data.roomdb.dao.DeviceInfoDao
import com.norteria.smarton.data.roomdb.dao.PushInfoDao
import com.norteria.smarton.data.roomdb.dao.SmartTalkInfoDao
import com.norteria.smarton.data.roomdb.model.DeviceInfo
import com.norteria.smarton.data.roomdb.model.PushInfo
import com.norteria.smarton.data.roomdb.model.SmartTalkInfo

class RoomRepository(application: Application) {
    // Dao 생성
    private val roomInstance: RoomInstance = RoomInstance.getInstance(application)!!
    private val deviceInfoDao: DeviceInfoDao = roomInstance.deviceInfoDao()
    private val smartTalkInfoDao: SmartTalkInfoDao = roomInstance.smartTalkInfoDao()
    private val pushInfoDao: PushInfoDao = roomInstance.pushInfoDao()


    // 쿼리 날린 상태 저장하는 변수
    private var deviceInfo : LiveData<DeviceInfo> = deviceInfoDao.getDeviceInfo()
    /**
     * Both LiveData objects are created once here, so every getter call returns the same stream,
     * which Room re-emits when its table changes.
     */
    private var smartTalkInfo : LiveData<List<SmartTalkInfo>> = smartTalkInfoDao.getSmartTalkListRoom()


    // 디바이스 정보
    fun getDeviceInfo() : LiveData<DeviceInfo> {
        return deviceInfo
    }

    fun getSmartTalkListRoom() : LiveData<List<SmartTalkInfo>> {
        return smartTalkInfo
    }

    fun insertDeviceInfo(deviceInfo : DeviceInfo) {
        // The try covers only creating and starting the thread. A DAO exception thrown inside
        // run() happens on the new thread and is not caught here.
        try {
            Thread(object : Runnable {
                override fun run() {
                    deviceInfoDao.insert(deviceInfo)
                }
            }).start()
        }
        catch (e : Exception) {}
    }

    /**
     * Each call gets its own thread, so insertDeviceInfo followed quickly by updateFcmToken can
     * reach the database in either order, and the update may find no row yet.
     */
    fun updateFcmToken(token : String) {
        try {
            Thread(object : Runnable {
                override fun run() {
                    deviceInfoDao.updateFcmToken(token)
                }
            }).start()
        }
        catch (e : Exception) {}
    }

    // SMART TALK
    fun insertSmartTalkInfo(smartTalkInfo : SmartTalkInfo) {
        try {
            Thread(object : Runnable {
                override fun run() {
                    smartTalkInfoDao.insertSmartTalkInfo(smartTalkInfo)
                }
            }).start()
        }
        catch (e : Exception) {}
    }

    fun updateSmartTalkInfo(smartTalkInfo : SmartTalkInfo) {
        try {
            Thread(object : Runnable {
                override fun run() {
                    smartTalkInfoDao.update(smartTalkInfo)
                }
            }).start()
        }
        catch (e : Exception) {}
    }


    // PUSH
    fun getPushInfo(seq : String) : PushInfo {
        // The query runs on the calling thread. The builder does not allow main-thread queries, so
        // Room rejects this call on the main thread.
        return pushInfoDao.getPushInfo(seq)
    }

    fun insertPushInfo(pushInfo : PushInfo) {
        try {
            Thread(object : Runnable {
                override fun run() {
                    pushInfoDao.insert(pushInfo)
                }
            }).start()
        }
        catch (e : Exception) {}
    }
}
