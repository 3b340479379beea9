/*
 * Collects stateless Android helpers that callers invoke one at a time: network checks, Play Store
 * redirect, process exit and restart, push-flag and hex conversions, cookie clearing, a heap
 * threshold test, image download, URL host stripping, runtime permissions and foreground
 * detection. Most methods branch on Build.VERSION.SDK_INT, using newer platform APIs when
 * available and older ones otherwise. The permission helpers work as a pair: permissionCheck
 * starts a request under a request code, and permissionsResult must later be given that same code
 * from the activity's result callback. No state is shared between calls apart from a constant hex
 * digit table.
 */
package com.norteria.smarton.common

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Debug
import android.util.Log
import android.webkit.CookieManager
import android.webkit.CookieSyncManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.norteria.smarton.common.dialog.Dialog

import java.io.BufferedInputStream
import java.io.InputStream
import java.net.URL
import java.net.URLConnection

import kotlin.system.exitProcess

/**
 * The only field is the constant hex table, so every instance behaves the same and callers may
 * create one wherever needed.
 */
class Utils {
    // 인터넷 가용 여부 확인
    fun isInternetAvailable(context: Context): Boolean {
        // connectivity Manager 가져오기
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Sdk Version 이 23 이상일 때(마시멜로(6.0))
            if (connectivityManager == null) {
                // Without a ConnectivityManager the device is reported offline, and no network is
                // checked.
                false
            }
            else {
                // 현재 네트워크 정보 얻기
                val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)

                // Any one of these five transports counts as connected. A network reporting only
                // another transport, such as Bluetooth, yields false.
                if (networkCapabilities != null && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN))
                ) {
                    true
                }
                else {
                    false
                }
            }
        }
        else {
            // Sdk Version 이 23 미만일 때(마시멜로(6.0)
            if (connectivityManager == null) {
                // This branch accepts only Wi-Fi or mobile, so an Ethernet connection returns
                // false on older versions but true on API 23 and above.
                false
            }
            else {
                // 현재 네트워크 정보 얻기
                val networkInfo = connectivityManager.activeNetworkInfo
                // 현재 네트워크 타입이 Wi-Fi or Cellular 인지 여부 판별해서 리턴
                networkInfo != null && (networkInfo.type == ConnectivityManager.TYPE_WIFI || networkInfo.type == ConnectivityManager.TYPE_MOBILE)
            }
        }
    }

    // 인터넷 타입 얻기
    fun isInternetType(context: Context): String {
        // connectivity Manager 가져오기
        var internetType = ""
        // The empty string is returned when there is no manager or no active network, so callers
        // can tell it apart from "ERROR".
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Sdk Version 이 23 이상일 때(마시멜로(6.0))
            if (connectivityManager == null) {
                internetType
            }
            else {
                // 현재 네트워크 정보 얻기
                val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)

                if (networkCapabilities == null) {
                    internetType
                }
                else {
                    // The first matching transport wins, so a network reporting both Wi-Fi and VPN
                    // transports is reported as "WIFI".
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        internetType = "WIFI"
                    }
                    else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        internetType = "CELLULAR"
                    }
                    else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        internetType = "ETHERNET"
                    }
                    else {
                        // A VPN-only or LOWPAN network lands here, even though isInternetAvailable
                        // counts it as connected.
                        internetType = "ERROR"
                    }

                    internetType
                }
            }
        }
        else {
            // Sdk Version 이 23 미만일 때(마시멜로(6.0)
            if (connectivityManager == null) {
                internetType
            }
            else {
                // 현재 네트워크 정보 얻기
                val networkInfo = connectivityManager.activeNetworkInfo
                // 현재 네트워크 타입이 Wi-Fi or Cellular 인지 여부 판별해서 리턴
                if (networkInfo == null) {
                    internetType
                }
                else {
                    // Unlike the newer branch, any other type here keeps the empty string rather
                    // than "ERROR".
                    if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                        internetType = "WIFI"
                    }
                    else if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                        internetType = "CELLULAR"
                    }

                    internetType
                }
            }
        }
    }

    // 마켓 이동 함수
    fun goMarketUpdate(packageName: String, context: Context) {
        // The market: scheme is tried first. If no app handles it, ActivityNotFoundException
        // switches to the web URL. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the
        // activity.
        try {
            val marketIntent = Intent(Intent.ACTION_VIEW)
            marketIntent.data = Uri.parse("market://details?id=" + packageName)
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(marketIntent)
        } catch (e: ActivityNotFoundException) {
            val playStoreIntent = Intent(Intent.ACTION_VIEW)
            playStoreIntent.data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(playStoreIntent)
        }
    }

    // 어플리케이션 종료 함수
    fun exitApplication(activity: Activity) {
        // finishAffinity closes this activity and those below it with the same affinity.
        // exitProcess(0) then ends the process, so no code after this call runs.
        activity.finishAffinity()

        System.runFinalization()
        exitProcess(0)
    }

    // 액티비티 재생성 함수
    fun reloadActivity(activity: Activity, intent: Intent) {
        // The launcher activity is restarted as the root of a fresh task, and exit(0) then kills
        // the current process. The `!!` throws if the package has no launch intent.
        val pm: PackageManager = activity.packageManager
        // with the following, you can get a new fresh instance of you launching activity with a clean stack
        val mainIntent = pm.getLaunchIntentForPackage(activity.packageName)!!

        activity.startActivity(Intent.makeRestartActivityTask(mainIntent.component))
        Runtime.getRuntime().exit(0)
    }

    // rcv_push to boolean 함수
    fun rcvPushVarTransfer(rcvPush: String): Boolean {
        // Only an exact uppercase "Y" maps to true, so "y", "N" or "" all give false.
        return if(rcvPush == "Y")
            true
        else
            false
    }

    // boolean to rcv_push var 함수
    fun rcvPushTransferBoolean(checked: Boolean): String {
        // This is the inverse of rcvPushVarTransfer, so converting a Boolean to "Y"/"N" and back
        // returns the original value.
        return if(!checked)
            "N"
        else
            "Y"
    }

    // byte 배열을 hex로 변환하는 함수
    private val hexArray = "0123456789ABCDEF".toCharArray()
    /**
     * Each byte becomes two uppercase hex characters, so the output is twice the input length, and
     * an empty array gives "".
     */
    fun bytesToHex(bytes: ByteArray): String {
        val hexChars = CharArray(bytes.size * 2)
        for (j in bytes.indices) {
            // The mask turns the signed byte into 0..255. Example: byte -1 becomes 255, which is
            // 15 ushr-shifted and 15 masked, giving "FF". For 0x3C, v=60 gives 60 ushr 4 = 3 and
            // 60 and 15 = 12, so "3C".
            val v = bytes[j].toInt() and 0xFF
            hexChars[j * 2] = hexArray[v ushr 4]    // 부호없는 정수형
            hexChars[j * 2 + 1] = hexArray[v and 0x0F]
        }
        return String(hexChars)
    }

    // 쿠키 지우기
    fun clearCookies(context: Context?) {
        // On API 22 and above, removal is asynchronous, and flush writes the cookie store to disk.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        }
        else {
            // The legacy path needs CookieSyncManager created with a context before syncing. The
            // final sync() persists the removals.
            val cookieSyncManager = CookieSyncManager.createInstance(context)
            cookieSyncManager.startSync()
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookie()
            cookieManager.removeSessionCookie()
            cookieSyncManager.stopSync()
            cookieSyncManager.sync()
        }
    }

    // 메모리 체크 함수
    fun checkFreeMemory(location: String): Boolean {
        // dalvik heap
        val dalvikMaxMemory = Runtime.getRuntime().maxMemory().toInt() / (1024 * 1024)
        // The allowed heap depends on the maximum heap in whole MB: 20% up to 32, 40% up to 128,
        // 60% above. Example: a 256 MB maximum gives (256*0.6).toInt() = 153.
        val allocMemory: Int
        allocMemory = if(dalvikMaxMemory <= 32)
            (dalvikMaxMemory * 0.2).toInt()
        else if(dalvikMaxMemory <= 128)
            (dalvikMaxMemory * 0.4).toInt()
        else
            (dalvikMaxMemory * 0.6).toInt()

        val totalMemory = Runtime.getRuntime().totalMemory().toInt() / (1024 * 1024)
        val freeMemory = Runtime.getRuntime().freeMemory().toInt() / (1024 * 1024)
        // Used heap is the heap size minus its free part, in whole MB truncated by the integer
        // division.
        val allocatedMemory = totalMemory - freeMemory

        // native heap
        val maxNative = Debug.getNativeHeapSize().toInt() / (1024 * 1024)
        // The native heap figures are only logged and do not affect the result.
        val allocNative = Debug.getNativeHeapFreeSize().toInt() / (1024 * 1024)

        Log.d("checkFreeMemory","dalvik heap 최대크기 : " + Runtime.getRuntime().maxMemory())
        Log.d("checkFreeMemory","dalvik heap 영역크기 : " + Runtime.getRuntime().totalMemory())
        Log.d("checkFreeMemory","dalvik heap 여유 공간 : " + Runtime.getRuntime().freeMemory())
        Log.d("checkFreeMemory","dalvik heap 할당된 크기 : " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()))
        Log.d("checkFreeMemory","getNativeHeapSize : " + Debug.getNativeHeapSize())
        Log.d("checkFreeMemory","getNativeHeapFreeSize : " + Debug.getNativeHeapFreeSize())
        Log.d("checkFreeMemory","getNativeHeapAllocatedSize : " + Debug.getNativeHeapAllocatedSize())
        Log.d("checkFreeMemory","alloc_native : " + (maxNative - allocNative) + " / totalNative : " + maxNative + " / freeNative : " + allocNative)

        // True means used heap exceeds the threshold. Example: a maximum of 256 and 160 used gives
        // 160 > 153, so true. The location text only appears in the log.
        return if(allocatedMemory > allocMemory) {
            Log.d("checkFreeMemory","=> $location / allocatedMemory : $allocatedMemory / total : $totalMemory / free : $freeMemory")
            true
        } else {
            false
        }
    }

    // 인터넷 이미지 비트맵 화 하기
    fun getImageFromURL(imgURL: String): Bitmap? {
        // The method stays null when any exception is caught or decoding fails. It performs
        // blocking network I/O, which Android rejects on the main thread, so callers must use a
        // background thread.
        var drawable: Bitmap? = null

        try {
            Log.d("getImageFromURL","url :: $imgURL")
            val connection: URLConnection = URL(imgURL).openConnection()
            connection.connect()
            val fileLength = connection.contentLength

            // download the file
            // 길이를 모르면(-1) 기본 버퍼 크기 사용
            val input: InputStream = if (fileLength > 0)
                // When the length is known, the buffer is sized to hold the whole image. A length
                // of -1 or 0 uses the default buffer. `use` closes the stream even if decoding
                // throws.
                BufferedInputStream(connection.getInputStream(), fileLength)
            else
                BufferedInputStream(connection.getInputStream())
            drawable = input.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return drawable
    }

    // url 에서 도메인부터 .com 까지 지우는 함수
    fun removeDomain(url: String): String {
        // 정규식 생성
        val regex = Regex("(http(s)?:\\/\\/)([a-z0-9\\w]+\\.*)+[a-z0-9]{2,4}")
        return regex.replace(url, "")
    }

    /**
     * The context must be an Activity or the cast throws. False means a request was launched
     * asynchronously, and its outcome arrives in the activity's permission result callback. The
     * return type is nullable, but only true or false is returned.
     */
    fun permissionCheck(context: Context, permission: String, code: Int): Boolean? {
        // 권한 체크 결과 리턴
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            // 권한 없음
            ActivityCompat.requestPermissions(context as Activity, arrayOf(permission), code)
            return false
        }
        else {
            // 권한 있음
            return true
        }
    }

    /**
     * The request codes here must match the codes passed to permissionCheck: PERMISSION_TEL for
     * phone, PERMISSION_STORAGE for storage, PERMISSION_CAMERA for camera.
     */
    fun permissionsResult(grantResults: IntArray, requestCode: Int, activity: Activity) {
        // The dialog gets the application context, and the activity is passed separately to
        // permissionDetailsSettings.
        val dialog = Dialog(activity.applicationContext)

        // Only the first grant result is checked. Empty results mean the request was cancelled,
        // and unknown codes are ignored. The settings dialog appears only when denial coincides
        // with shouldShowRequestPermissionRationale being false, which the platform reports once
        // the user has blocked further prompts.
        when (requestCode) {
            PERMISSION_TEL -> {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.isNotEmpty()
                                && grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE))
                            dialog.permissionDetailsSettings(PERMISSION_TEL, activity)
                }
            }
            PERMISSION_STORAGE -> {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.isNotEmpty()
                                && grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        dialog.permissionDetailsSettings(PERMISSION_STORAGE, activity)
                }
            }
            PERMISSION_CAMERA -> {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.isNotEmpty()
                                && grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA))
                        dialog.permissionDetailsSettings(PERMISSION_CAMERA, activity)
                }
            }
        }
    }

    // 현재 액티비티 이름 얻는 함수
    fun curActivityName(activity: Activity): String {
        // Since API 21, getRunningTasks returns only the caller's own tasks. Indexing [0] throws
        // if none exist, and `!!` throws if there is no top activity.
        val manager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        val componentName = manager.getRunningTasks(1)[0].topActivity!!

        // The short class name as given, for example ".MainActivity".
        return componentName.shortClassName
    }

    // 앱이 백그라운드 중인지 판별하는 함수
    fun isAppIsInBackground(context: Context): Boolean {
        // The app is assumed to be in the background until a foreground process lists its package.
        var isInBackground = true
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            val runningProcesses = am.runningAppProcesses
            for (processInfo in runningProcesses) {
                // Only IMPORTANCE_FOREGROUND counts, so a process at a lower importance, such as
                // one running only a foreground service, leaves the result true.
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (activeProcess in processInfo.pkgList) {
                        if (activeProcess == context.packageName) {
                            isInBackground = false
                        }
                    }
                }
            }
        }
        else {
            // Before API 21 the check compares the package of the top activity in the most recent
            // task.
            val tasks = am.getRunningTasks(1)
            val topActivity = tasks[0].topActivity!!

            if (topActivity.packageName == context.packageName) {
                isInBackground = false
            }
        }

        return isInBackground
    }
}
