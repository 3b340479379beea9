/*
 * Room entity recording a push by sequence and type.
 */
package com.norteria.smarton.data.roomdb.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "push_info_table")
data class PushInfo(
    var pushSeq : String,
    var pushType : String
){
    /**
     * Declared in the body, so data-class equals and copy ignore it.
     */
    @PrimaryKey(autoGenerate = true)
    var no: Long? = null
}
