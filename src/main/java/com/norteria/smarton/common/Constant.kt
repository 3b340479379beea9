/*
 * Holds app-wide settings as top-level properties: server base URLs picked by the DEBUG flag, page
 * URLs built from them, request and permission codes, tab labels, notification channel values,
 * preference file and key names, result codes and WebView provider package names. The URL
 * properties are evaluated once, in textual order, when this file's properties are first touched,
 * so DEBUG must already hold its final value by then; the const values are inlined at compile time
 * wherever they are used.
 */
package com.norteria.smarton.common

/**
 * Read only while the two API URLs below are initialized; setting it later leaves them unchanged,
 * because they store plain strings rather than recomputing through getters.
 */
var DEBUG = false
var MARIA_API_URL = if (DEBUG) "https://devlive.service.example" else "https://live.service.example"
var ORACLE_API_URL = if (DEBUG) "https://dev.service.example" else "https://www.service.example"
var IMAGE_DOMAIN_URL = "https://img.media.example"
/**
 * These domain values carry no scheme and end with a slash, unlike the API base URLs above, which
 * have a scheme and no trailing slash.
 */
var LIVE_DOMAIN = "live.media.example/"
var X1_DOMAIN = "service.example/"
var X1_MOBILE_DOMAIN = "service.example/mobile/"


/**
 * The request codes in this file (100, 1001 to 1003 and 2404) are all different values, so a
 * single result handler can tell them apart.
 */
const val REQ_LOGIN = 100

//fragment index
const val HOME_FRAGMENT = 0
const val MENTO_FRAGMENT = 1
const val ACADEMY_FRAGMENT = 2
const val FOREIGN_FRAGMENT = 3
const val ALARM_FRAGMENT = 4
const val SETTING_FRAGMENT = 5


//fragment url
val HomeFragment_URL = ORACLE_API_URL + "/mobile/main.tg"
val MentoFragment_URL = ORACLE_API_URL + "/mobile/mento.tg?action=main"
val AcademyFragment_URL = ORACLE_API_URL + "/mobile/academy.tg?action=main"
val ForeignFragment_URL = ORACLE_API_URL + "/mobile/foreign.tg?action=main"
val SettingFragment_URL = ORACLE_API_URL + "/jusikon/views/setting.do"
val NotiFragment_URL = ORACLE_API_URL + "/jusikon/views/notification.do"

//tab menu name
const val TAB_MENU_0 = "홈페이지"
const val TAB_MENU_1 = "투자멘토"
const val TAB_MENU_2 = "Academy"
const val TAB_MENU_3 = "해외주식"
const val TAB_MENU_4 = "알람"
const val TAB_MENU_5 = "설정"

//permission check code
const val PERMISSION_TEL = 1001
const val PERMISSION_STORAGE = 1002
const val PERMISSION_CAMERA = 1003
const val FIRST_CHECK_PERMISSION = "first_check_permission"

//file upload
const val WEBVIEW_FILE_UPLOAD = 2404

//push channel info
const val PUSH_CHANNEL_CHECK = "push_channel_check"
const val PUSH_CHANNEL_ID = "norteria_push_channel"
const val PUSH_CHANNEL_NAME = "똑똑한 알림"

//shared preference file and keys
const val SHARED_PREFERENCE_FILE = "tg"
const val PREF_PACKAGE_NAME = "package_name"
const val PREF_REG_PUSH_ID = "reg_push_id"
const val PREF_REG_PUSH_RCV_PUSH = "reg_push_rcv_push"
const val PREF_REG_ACCNT_ID = "reg_accnt_id"
const val PREF_REG_PUSH_CORP = "reg_push_corp"
const val PREF_REG_PUSH_OS = "reg_push_os"
const val PREF_REG_PUSH_ID_STATE = "reg_push_id_state"
const val PREF_REG_PUSH_TYPE = "reg_push_type"
const val PREF_WEBVIEW_LOGIN_STATUS = "webview_login_status" //login check
const val PREF_WEBVIEW_LOGIN_TYPE = "webview_login_type" //login type
const val PREF_NETWORK_ACCESS = "network_access"
const val PREF_NETWORK_MISS_MATCH = "network_miss_match"
const val PREF_NETWORK_STATE = "network_state"
const val PREF_CURRENT_URL = "webview_current_url"
const val PREF_CURRENT_URL_PARAM = "webview_current_url_param"
const val PREF_BACK_REDIRECT = "back_redirect_url"
const val PREF_BACK_BROADCAST = "back_broadcast"
const val PREF_BROADCAST_CURRENT_URL = "broadcast_url"
const val FIREBASE_TOKEN = "firebase_token"
const val PREF_PUSH_POP_FIRST = "main_push_popup"

//intent Flag
const val PREF_INTENT_LIVE_ID = "intent_live_id"
const val PREF_INTENT_ANAL_ID = "intent_anal_id"
const val PREF_INTENT_FLAG_BROADCAST_TYPE = "intent_type"
const val PREF_INTENT_FLAG_URL = "intent_url"
const val PREF_INTENT_CHECK_URL = "intent_check_url"

//push target
const val PREF_SETTING_PUSH_MARKETING = "set_push_marketing"
const val APP_NAME = "demo-aos-new"
const val CORP = "tg"
const val CORP_CD = "T"
const val OS = "Android"
const val ROUTE = "T"

//webview setting
const val PREF_CURRENT_WEBVIEW = "current_webview"
const val PREF_CURRENT_VERSION = "current_version"
const val PREF_NOTIFICATION = "setting_notification"
const val PREF_RADIO = "setting_radio"
const val PREF_VIBRATE = "setting_vibrate"
const val PREF_SCREEN_ORIENTATION = "setting_screen_orientation"

//login type
const val PREF_LOGIN_ID = "login_id"
const val PREF_LOGIN_PWD = "login_pwd"
const val PREF_AUTO_LOGIN = "auto_login"
const val PREF_LOGIN_TG = "login_type_norteria"
const val PREF_LOGIN_GOOGLE = "login_type_google"
const val PREF_LOGIN_KAKAO = "login_type_kakao"
const val PREF_LOGIN_NAVER = "login_type_naver"
const val PREF_LOGIN_FACEBOOK = "login_type_facebook"
const val PREF_LOGIN_APPLE = "login_type_apple"
const val PREF_COOKIE_NAME = "web_cookie_name"
const val PREF_SESSION_NAME = "web_session_name"
const val PREF_LOGIN_NICKNAME = "login_nickname"

const val PREF_APP_UID = "app_uid"

const val PREF_MARKET_VERSION = "market_version"

//result code
const val CODE_100 = "100"
const val CODE_101 = "101"
const val CODE_102 = "102"
const val CODE_103 = "103"
const val CODE_200 = "200"
const val CODE_201 = "201"
const val CODE_202 = "202"
const val CODE_203 = "203"
const val CODE_205 = "205"
const val CODE_206 = "206"

//db name
const val SQL_DB_NAME = "tg_db"

//webview provider package names
const val ANDROID_WEBVIEW_PACKAGENAME = "com.google.android.webview"
const val CHROME_PACKAGENAME = "com.android.chrome"
