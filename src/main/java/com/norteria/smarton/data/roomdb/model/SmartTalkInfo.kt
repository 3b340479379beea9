/*
 * Room entity for smart-talk rows, keyed by analId and smartTalkType together, so one analId may
 * appear once per type.
 */
package com.norteria.smarton.data.roomdb.model

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(tableName = "smarttalk_info_table",
        primaryKeys = ["analId","smartTalkType"]
)
data class SmartTalkInfo (
    @ColumnInfo(name = "analId") var analId: String,
    @ColumnInfo(name = "analNick") var analNick : String,
    @ColumnInfo(name = "smartTalkType") var smartTalkType : String,
    var corp : String,
    var cnt : Int,
    var payCnt : Int,
    var readCnt : Int,
    var readPayCnt : Int,
    var sort : Int
)
