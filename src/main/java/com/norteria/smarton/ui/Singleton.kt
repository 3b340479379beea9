/*
 * Holds process-wide mutable state (login status, popup lists, nickname, account id, chat and
 * splash flags) that any caller reads and writes directly. It also offers helpers that clear
 * stored login preferences, reformat dates and shorten large numbers. Nothing here is
 * synchronized, so every caller shares the same fields.
 */
package com.norteria.smarton.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.gson.JsonArray
import com.norteria.smarton.common.SharedPreference
import com.norteria.smarton.data.api.model.PopupInfoVO
import com.norteria.smarton.data.api.response.ResponseModel

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlin.math.log10
import kotlin.math.pow

object Singleton {
    /**
     * The default is the four-letter text "null", not a Kotlin null, so checks against null never
     * match it.
     */
    var lastChatObjId :String = "null"
    var splashCheck :Boolean = false


    var nickname:String =""

    var popupInfoVO: ArrayList<PopupInfoVO>? = null
    var popUpInfo: ArrayList<ResponseModel.PopupInfo>? = null
    var popUpInfoJson: JsonArray? = null

    var loginInfo: ArrayList<ResponseModel.LoginStatus>? = null

    var accountId: Long =0

    /** login info init */
    fun loginInfoInit(){
        // Clears the in-memory login list and resets every stored login key, including the account
        // id, push registration and auto-login flags.
        val prefs = SharedPreference()

        loginInfo = null
        prefs.put("login_id", "");
        prefs.put("login_pwd", "");
        prefs.put("reg_accnt_id", "");
        prefs.put("login_nickname", "");
        prefs.put("webview_login_status", "");
        prefs.put("webview_login_type", "");
        prefs.put("reg_push_id_state", false);
        prefs.put("auto_login", false);

    }
    /** guest login info init */
    fun loginGuestInit(){
        // Unlike loginInfoInit, this keeps reg_accnt_id, reg_push_id_state and auto_login, so a
        // guest reset leaves those stored values intact.
        val prefs = SharedPreference()

        loginInfo = null
        prefs.put("login_id", "");
        prefs.put("login_pwd", "");
        prefs.put("login_nickname", "");
        prefs.put("webview_login_status", "");
        prefs.put("webview_login_type", "");

    }


    /**
     * 오늘 날짜 구하기
     */
    fun getToday(): String {
        val cal = Calendar.getInstance()

        // No locale is given, so the default locale applies; the result is eight digits in year,
        // month, day order.
        val sdf = SimpleDateFormat("yyyyMMdd")
        return sdf.format(cal.time)
    }

    fun convertDateFormat(date: String): String {
        val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val outputFormat = SimpleDateFormat("yyyy년 MM월 dd일", Locale.getDefault())
        // This local shadows the parameter; parse throws ParseException when the text does not
        // start with a yyyy-MM-dd date.
        val date = inputFormat.parse(date)
        return outputFormat.format(date)
    }

    fun convertDateFormat(date: String, format : String): String {
        val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val outputFormat = SimpleDateFormat(format, Locale.getDefault())
        val date = inputFormat.parse(date)
        return outputFormat.format(date)
    }

    /**
     * The output format comes before the input pattern, so callers must pass them in that order.
     */
    fun convertDateFormat(date: String, format : String, pattern : String): String {
        val inputFormat = SimpleDateFormat(pattern, Locale.getDefault())
        val outputFormat = SimpleDateFormat(format, Locale.getDefault())
        val date = inputFormat.parse(date)
        return outputFormat.format(date)
    }

    fun startActivity(value :Any, activity : Activity?) {
        var intent : Intent? = null
        if (activity != null) {
            activity.startActivity(intent)
        }
    }


    /**
     * Only a TextView is changed; any other object is ignored, and color must be a color resource
     * id for ContextCompat.getColor.
     */
    fun setBackgroundColorItem(context : Context, any: Any, color: Int) {
        if (any is TextView) {
            any.setBackgroundColor(ContextCompat.getColor(context, color))
        }
    }

    /**
     * 숫자를 k, m, b, t 단위로 줄여서 표시
     */

    fun formatValue(value: Long): String {
        val value = value.toDouble()
        val formatter = DecimalFormat("#,###.#")
        // Each group of three digits raises the unit index, e.g. 12345 gives log10 about 4.09, so
        // 4 / 3 = 1; zero gives negative infinity, which coerceAtLeast turns into 0.
        val power = (log10(value).toInt() / 3).coerceAtLeast(0)
        val unit = " kmbt"
        val amountValue = value / 10.0.pow((3 * power))
        // Index 0 of unit is a space, so values under 1000 end with a trailing space, e.g. 999
        // gives "999 ".
        var result = formatter.format(amountValue) + unit[power]
        // Longer results lose their fraction, e.g. 12345 becomes "12.3k", then "12k"; 1500 stays
        // "1.5k".
        if (result.length > 4){
            result = "\\.[0-9]+".toRegex().replace(result, replacement = "")
        }
        return result
    }

}
