/*
 * Room DAO that stores push records and fetches the newest one for a given sequence.
 */
package com.norteria.smarton.data.roomdb.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.norteria.smarton.data.roomdb.model.PushInfo

@Dao
abstract class PushInfoDao : RoomBaseDao<PushInfo> {

    @Insert
    abstract fun insertPushInfo(pi: PushInfo)

    /**
     * Ordering by no descending returns the most recently inserted row when a pushSeq repeats.
     */
    @Query("select * from push_info_table where pushSeq = :pushSeq order by no desc limit 1")
    abstract fun getPushInfo(pushSeq:String) : PushInfo
}
