/*
 * Retrofit interface that fetches the raw response body at a caller-given URL, returned as an
 * unexecuted Call.
 */
package com.norteria.smarton.data.api.service

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface ISplashService {
    // 이미지 가져오기
    @GET
    fun getBitmapImage(@Url adImgUrl : String) : Call<ResponseBody>
}
