/*
 * Downloads popup ad images for the splash screen. getPopupBitmap reads the popup JSON array held
 * in Singleton and starts one PopupAsyncTaskClass per entry, passing that entry's index. Each task
 * fetches the image bytes through ISplashService on a background thread, decodes them to a Bitmap,
 * copies the entry's fields into a PopupInfoVO and appends it to Singleton.popupInfoVO.
 * Singleton.popUpInfoJson must be set before the call, since it is dereferenced with !!.
 */
package com.norteria.smarton.ui.viewmodel

import android.content.Context
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.util.Log
import com.google.gson.JsonArray
import com.norteria.smarton.common.SharedPreference
import com.norteria.smarton.common.Utils
import com.norteria.smarton.data.api.model.PopupInfoVO
import com.norteria.smarton.data.api.service.ISplashService
import com.norteria.smarton.ui.Singleton
import com.norteria.smarton.ui.base.BaseViewModel

class ISplashViewModel(private val iService: ISplashService) : BaseViewModel() {

    lateinit var prefs: SharedPreference
    private val TAG = javaClass.simpleName
    private var utils = Utils()

    /**
     * Starts one download task per popup entry; results are collected in Singleton.popupInfoVO.
     */
    fun getPopupBitmap(context : Context) {
        val popupCount = Singleton.popUpInfoJson!!.size()

        // An empty array starts no tasks and leaves Singleton.popupInfoVO unchanged.
        if (popupCount > 0) {
            for (index in 0 until popupCount) {
                Singleton.popupInfoVO = arrayListOf()
                val task = PopupAsyncTaskClass()
                task.execute(index)
            }
        }
    }

    inner class PopupAsyncTaskClass : AsyncTask<Int, Int, Int>() {

        /**
         * Taken when the task is constructed, so each task indexes the array that Singleton held
         * at that moment.
         */
        var popUpJsonArray : JsonArray? = Singleton.popUpInfoJson

        override fun doInBackground(vararg param: Int?): Int? {
            val position = param[0]
            try {
                val jsonObject = popUpJsonArray!![position!!].asJsonObject
                val adImgUrl = utils.removeDomain(jsonObject.get("adImg_url").asString)
                // A blocking request made on the background thread; a failed request, a null body
                // or a missing JSON field above throws and ends up in the catch.
                val imageByte = iService.getBitmapImage(adImgUrl).execute().body()!!.bytes()
                val bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.size)

                val popupVo = PopupInfoVO()
                popupVo.adImgUrl = adImgUrl.toString()
                popupVo.adImg = bitmap
                popupVo.adInfo = jsonObject.get("ad_info").asJsonArray
                popupVo.adUrl = jsonObject.get("ad_url").asString
                popupVo.imgHeight = jsonObject.get("img_height").asInt
                popupVo.imgWidth = jsonObject.get("img_width").asInt
                popupVo.isPop = jsonObject.get("is_pop").asString

                // Only reached when every step above succeeded, so a failing entry is simply left
                // out of the list and does not stop the other tasks.
                Singleton.popupInfoVO!!.add(popupVo)

            } catch (e : Exception) {
                Log.d(TAG, "AsyncTaskClass Exception ::${e.fillInStackTrace()}")
                e.stackTrace
            }
            // The result is always 0 and onPostExecute is not overridden, so results reach callers
            // only through Singleton.popupInfoVO.
            return 0
        }
    }
}
