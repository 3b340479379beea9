/*
 * Groups the Gson shapes of the server's JSON replies in one outer class, with each nested class
 * matching one reply body. SerializedName binds each property to its JSON key, so the Kotlin name
 * can differ from the wire name. Gson fills the fields by reflection, so a key missing from a
 * reply is not rejected during parsing.
 */
package com.norteria.smarton.data.api.response

import com.google.gson.JsonArray
import com.google.gson.annotations.SerializedName
import com.norteria.smarton.data.api.model.UserInfoVO

/**
 *  API response model
 */
class ResponseModel {
    /**
     * 인증을 하기 위한 key를 받는 response
     */
    data class RsaPublicKey(
        @SerializedName("publicKeyExponent") val publicKeyExponent: String,
        @SerializedName("publicKeyModulus") val publicKeyModulus: String
    )

    /**
     * 로그인 상태
     */
    data class LoginStatus(
        @SerializedName("accnt_id") val accntId: String,
        @SerializedName("user_id") val userId: String,
        @SerializedName("nickname") val nickname: String,
        @SerializedName("user_type") val userType: String,
        @SerializedName("user_status") val userStatus: Int,
        @SerializedName("route") val route: String,
        @SerializedName("login_status") val loginStatus: String,
        @SerializedName("type") val type: String
    )

    /**
     * 로그 아웃
     */
    data class Logout(
        @SerializedName("result") val result: String
    )

    /**
     * A plain class rather than a data class, so it has no generated equals, copy or component
     * functions. The var ad_info stays a raw JsonArray that callers must read themselves.
     */
    class PopupInfo(
        @SerializedName("is_pop") val isPop: String,
        @SerializedName("adImg_url") val adImgUrl: String,
        @SerializedName("ad_url") val adUrl: String,
        @SerializedName("img_width") val imgWidth: Int,
        @SerializedName("img_height") val imgHeight: Int,
        @SerializedName("ad_info") var adInfo: JsonArray
    )

    /**
     * Every field is a String, so a number or nested object under these keys will not map to it.
     */
    data class AdInfo(
        @SerializedName("ad_url") val adUrl: String,
        @SerializedName("ad_map") val adMap: String,
        @SerializedName("type") val type: String
    )

    /**
     * cnt and pay_cnt are read as Int, so a value outside the Int range makes parsing fail.
     */
    data class SmartTalkInfo(
        @SerializedName("anal_id") val analId: String,
        @SerializedName("anal_nick") val analNick: String,
        @SerializedName("corp") val corp: String,
        @SerializedName("service_type") val serviceType: String,
        @SerializedName("cnt") val cnt: Int,
        @SerializedName("pay_cnt") val payCnt: Int,
        @SerializedName("smart_talk_type") val smartTalkType: String,
        @SerializedName("ad_url") val adUrl: String
    )

    /**
     * result is numeric here, while Logout and UserInfo carry result as a string, so each reply
     * type needs its own check.
     */
    data class RegPushInfo(
        @SerializedName("result") val result: Int,
        @SerializedName("explain") val explain: String
    )

    /**
     * The user details arrive nested under the key ui and map to UserInfoVO, beside a string
     * result.
     */
    data class UserInfo(
        @SerializedName("ui") val ui: UserInfoVO,
        @SerializedName("result") val result: String
    )

    /**
     * The smallest reply shape, for calls whose body holds only a numeric result.
     */
    data class Result(
        @SerializedName("result") val result: Int
    )

    /**
     * Nests MobileInfo under the lowercase key mobileinfo.
     */
    data class ChkAppVersion(
        @SerializedName("result") val result: Int,
        @SerializedName("mobileinfo") val mobileInfo: MobileInfo
    )

    /**
     * Versions arrive as strings, so comparing app_version with app_min_version means parsing them
     * first. The yn fields are strings, not booleans.
     */
    data class MobileInfo(
        @SerializedName("app_name") val appName: String,
        @SerializedName("app_version") val appVersion: String,
        @SerializedName("app_min_version") val appMinVersion: String,
        @SerializedName("os") val os: String,
        @SerializedName("use_yn") val useYn: String,
        @SerializedName("check_yn") val checkYn: String,
        @SerializedName("check_msg") val checkMsg: String,
        @SerializedName("check_img") val checkImg: String,
        @SerializedName("corp_name") val corpName: String,
        @SerializedName("corp_captain") val corpCaptain: String,
        @SerializedName("corp_address") val corpAddress: String,
        @SerializedName("corp_reg_num") val corpRegNum: String,
        @SerializedName("corp_tel") val corpTel: String,
        @SerializedName("corp_email") val corpEmail: String
    )

    /**
     * There is no SerializedName here, so Gson matches the keys result and own_num to the property
     * names exactly as written.
     */
    data class OwnNumResponse(
        val result: Int,
        val own_num: String
    )
}
