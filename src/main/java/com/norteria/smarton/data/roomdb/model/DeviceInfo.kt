package com.norteria.smarton.data.roomdb.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "device_info_table")
data class DeviceInfo (
    @PrimaryKey(autoGenerate = true) var no: Long?,
    var own_num : String,
    var corp : String,
    var reg_id : String
){
    /**
     * Fills placeholder values; the null no lets Room generate the key on insert.
     */
    constructor() : this(null, "temp", "E", "temp")
}
