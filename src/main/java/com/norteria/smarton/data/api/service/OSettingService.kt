/*
 * Retrofit interface for login, logout, user info, list, push registration, public key and JSON
 * array endpoints, each returning an RxJava Single that sends its request on subscribe. Most are
 * form-encoded POSTs whose @Field names are the keys sent on the wire, and some differ from the
 * Kotlin parameter names: getUserInfo sends corp as id and regId as join_route, login sends id as
 * nickname, and regPushInfo sends accnt_id as id. Both login calls expect a list of LoginStatus
 * models. The two GETs fetch a public key model and a JSON array read from an HTML path.
 */
package com.norteria.smarton.data.api.service

import com.google.gson.JsonArray
import com.norteria.smarton.data.api.response.ResponseModel

import io.reactivex.Single

import java.util.ArrayList

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The two logout overloads differ by their parameters. The no-argument one posts no body to
 * /jusikon/logout.do and expects a Logout model. The other posts rUrl to the root /logout.do and
 * expects a plain String body.
 */
interface OSettingService {
    // 추가 정보 가져오기
    @FormUrlEncoded
    @POST("/jusikon/getUserInfo.do")
    fun getUserInfo(@Field("id") corp : String, @Field("join_route") regId : String) : Single<ResponseModel.UserInfo>

    // 로그인
    @FormUrlEncoded
    @POST("/jusikon/login.do")
    fun login(@Field("nickname") id : String, @Field("pw") passWd : String,
              @Field("corp") corp : String, @Field("os") os : String, @Field("is_rsa") isRsa : String)
                    : Single<ArrayList<ResponseModel.LoginStatus>>

    // 네이버 로그인
    @FormUrlEncoded
    @POST("/jusikon/naverLogin.do")
    fun naverLogin(@Field("id") id : String, @Field("corp") corp : String,
                   @Field("os") os : String) : Single<ArrayList<ResponseModel.LoginStatus>>

    // 로그아웃
    @POST("/jusikon/logout.do")
    fun logout() : Single<ResponseModel.Logout>

    // 로그아웃
    @FormUrlEncoded
    @POST("/logout.do")
    fun logout(@Field("rUrl") rUrl : String) : Single<String>


    // 거래원 리스트 가져오기
    @FormUrlEncoded
    @POST("/jusikon/smartTalk/list.do")
    fun getSmartTalkList(@Field("corp") corp : String, @Field("accnt_id") accnt_id : String)
                    : Single<List<ResponseModel.SmartTalkInfo>>

    // 앱 PUSH 등록
    @FormUrlEncoded
    @POST("/live/regPushInfo.do")
    fun regPushInfo(@Field("type") type : String, @Field("reg_id") reg_id : String,
                    @Field("id") accnt_id : String, @Field("os") os : String,
                    @Field("corp") corp : String, @Field("rcv_push") rcv_push : String) : Single<ResponseModel.RegPushInfo>

    // SMART TALK 등록
    @FormUrlEncoded
    @POST("/jusikon/smartTalk/rcvPush.do")
    fun regSmartTalkInfo(@Field("corp") corp : String, @Field("reg_id") reg_id : String,
                         @Field("os") os : String, @Field("anal_id") anal_id : String,
                         @Field("use_yn") use_yn : String, @Field("rcv_push") rcv_push : String) : Single<ResponseModel.RegPushInfo>


    // RSA 관련
    @GET("/getPublicKey.do")
    fun rsaPublicKey() : Single<ResponseModel.RsaPublicKey>


    // POPUP 관련
    @GET("/x1/html/norteria_popup.html")
    fun getPopupInfo() : Single<JsonArray>


    // 설정 푸시 갱신
    @FormUrlEncoded
    @POST("/jusikon/smartTalk/updateSmartTalkRcvPush.do")
    fun updateSmartTalkRcvPush(@Field("corp") corp : String, @Field("reg_id") reg_id : String,
                               @Field("rcv_push") rcv_push : String) : Single<ResponseModel.RegPushInfo>
}
