/*
 * Retrofit interface for four actions on one path, chosen by the action query parameter: one GET
 * that requests an own number, and three form-encoded POSTs that send app log, version-check and
 * live-exit fields. Each method returns an RxJava Single that emits the parsed response model once
 * or an error, and the request runs only when the Single is subscribed.
 */
package com.norteria.smarton.data.api.service

import com.norteria.smarton.data.api.response.ResponseModel

import io.reactivex.Single

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Every path starts with a slash, so Retrofit resolves it against the host of the base URL and
 * drops any path the base URL carries.
 */
interface MSplashService {
    // 앱 고유 번호 요청
    @GET("/x1/live.api?action=reqOwnNum")
    fun reqOwnNum() : Single<ResponseModel.OwnNumResponse>

    // 앱 로그 업데이트
    @FormUrlEncoded
    @POST("/x1/live.api?action=updateAppLog")
    fun updateAppLog(@Field("app_name") appName : String, @Field("own_num") ownNum : String,
                     @Field("app_version") appVersion : String, @Field("corp_cd") corpCd : String,
                     @Field("os") os : String) : Single<ResponseModel.Result>

    // 앱의 최신 버전 가져오기
    @FormUrlEncoded
    @POST("/x1/live.api?action=chkAppVersion")
    fun chkAppVersion(@Field("app_name") appName : String, @Field("os") os : String) : Single<ResponseModel.ChkAppVersion>

    // 라이브 종료
    @FormUrlEncoded
    @POST("/x1/live.api?action=exitLive")
    fun exitLive(@Field("live_id") live_id : String, @Field("anal_id") anal_id : String, @Field("accnt_id") accnt_id : String,
                 @Field("corp_cd") corp_cd : String, @Field("os") os : String, @Field("nickname") nickname : String,
                 @Field("user_action") user_action : String, @Field("browser") browser : String) : Single<ResponseModel.Result>
}
