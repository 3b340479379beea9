/*
 * Room DAO for the device table, adding an observable read and an FCM token update to the
 * inherited insert, update and delete.
 */
package com.norteria.smarton.data.roomdb.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import com.norteria.smarton.data.roomdb.model.DeviceInfo

@Dao
 abstract class DeviceInfoDao : RoomBaseDao<DeviceInfo> {
 
    @Query("select * from device_info_table")
    abstract fun getDeviceInfo(): LiveData<DeviceInfo>

    /**
     * Changes only the row whose no is 1; if no such row exists, nothing is updated.
     */
    @Query("update device_info_table set reg_id = :token where no = 1")
    abstract fun updateFcmToken(token: String)
}
