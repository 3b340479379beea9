/*
 * Holds an ad image Bitmap with its pixel size, image and link URL strings, a string flag and a
 * JSON array; clear() recycles the bitmap and drops the reference.
 */
package com.norteria.smarton.data.api.model

import android.graphics.Bitmap

import com.google.gson.JsonArray

class PopupInfoVO {
    var adImg: Bitmap? = null

    var imgWidth : Int = 0
    var imgHeight : Int = 0

    var adImgUrl: String = ""
    var isPop: String = ""
    var adUrl: String = ""

    var adInfo : JsonArray? = null

    // 이미지 얻은 후 해제
    fun clear() {
        adImg?.recycle()
        adImg = null
    }
}
