/*
 * Room DAO exposing smart-talk rows as an observable list, grouped by type and then ordered by
 * sort.
 */
package com.norteria.smarton.data.roomdb.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.norteria.smarton.data.roomdb.model.SmartTalkInfo

@Dao
abstract class SmartTalkInfoDao : RoomBaseDao<SmartTalkInfo> {
 
    /**
     * Uses Room's default ABORT strategy, so a repeated analId and smartTalkType key throws,
     * unlike the inherited REPLACE insert.
     */
    @Insert
    abstract fun insertSmartTalkInfo(sti: SmartTalkInfo)

    @Query("select * from smarttalk_info_table order by smartTalkType asc, sort asc")
    abstract fun getSmartTalkListRoom() : LiveData<List<SmartTalkInfo>>
}
