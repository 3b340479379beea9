package com.norteria.smarton

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import com.norteria.smarton.common.ORACLE_API_URL
import com.norteria.smarton.common.SharedPreference
import com.norteria.smarton.data.roomdb.RoomInstance
import com.norteria.smarton.data.roomdb.model.DeviceInfo
import com.norteria.smarton.ui.view.activity.MainActivity
import com.norteria.smarton.ui.view.activity.SplashActivity
import com.norteria.smarton.ui.viewmodel.OSettingViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import server.ApiServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SplashFlowTest {

    private var server: ApiServer? = null
    private var controller: ActivityController<SplashActivity>? = null
    private lateinit var prefs: SharedPreference

    @Before
    fun setUp() {
        prefs = SharedPreference()
    }

    @After
    fun tearDown() {
        // The screen closes before its server stops, so that its view model drops the requests still in flight.
        controller?.pause()?.stop()?.destroy()
        server?.stop()
        resetAppStatics()
    }

    /**
     * String.replace does nothing when the text isn't found, so each pattern passed in must match
     * the stub file exactly or the test runs on unchanged data.
     */
    private fun appsJson(change: (String) -> String) = change(File("stubs/server/apps.json").readText())

    private fun launch() = Robolectric.buildActivity(SplashActivity::class.java).setup().also { controller = it }.get()

    private fun startsMain(splash: SplashActivity) =
        shadowOf(splash).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name

    @Test
    fun versionBelowMinimumShowsUpdateDialogAndStops() {
        // The installed version is 1.0.0, as the prefs assertions below show, so a minimum of
        // 1.2.0 makes the app too old.
        server = startServer(appsJson { it.replace("\"app_min_version\": \"1.0.0\"", "\"app_min_version\": \"1.2.0\"") })
        val splash = launch()

        waitFor { dialogText() != null }
        assertEquals(splash.getString(R.string.dialog_app_update), dialogText())
        assertEquals("1.0.0", prefs["current_version", ""])
        assertEquals("1.0.0", prefs["market_version", ""])
        assertEquals(splash.packageName, prefs["package_name", ""])
        assertEquals(splash.applicationInfo.uid, prefs.get<Int>("app_uid", -1))
        // No number request reached the server, so startup stopped at the update dialog.
        assertTrue(server!!.requests.none { "reqOwnNum" in it })
    }

    @Test
    fun twoDigitVersionPartCountsAsNumber() {
        // With this flag stored, the permission dialog is skipped and startup goes straight on.
        prefs.put("first_check_permission", true)
        server = startServer(appsJson { it.replace("\"app_min_version\": \"1.0.0\"", "\"app_min_version\": \"1.9.0\"") })
        val app = RuntimeEnvironment.getApplication()
        // Compared part by part as numbers, 10 > 9 and the app passes. Compared as text, "1.10.0"
        // < "1.9.0" and the update dialog would stop startup.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.10.0"
        val splash = launch()

        waitFor { startsMain(splash) }
        assertEquals("1.10.0", prefs["current_version", ""])
    }

    @Test
    fun checkFlagShowsServerCheckMessage() {
        server = startServer(appsJson { it.replace("\"check_yn\": \"N\"", "\"check_yn\": \"Y\"").replace("\"check_msg\": \"\"", "\"check_msg\": \"정기 점검 중입니다.\"") })
        launch()

        waitFor { dialogText() != null }
        assertEquals("정기 점검 중입니다.", dialogText())
    }

    @Test
    fun unknownAppGetsNoAnswerAndStartupWaits() {
        // The response then holds no entry for this app.
        server = startServer(appsJson { it.replace("norteria-aos-new", "another-app") })
        launch()

        waitFor { server!!.requests.isNotEmpty() }
        // The pause and idle give any late reaction time to run. One request and no dialog means
        // startup neither retried nor reported.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(dialogText())
        assertEquals(1, server!!.requests.size)
    }

    @Test
    fun firstStartAsksPermissionsThenContinues() {
        server = startServer()
        val splash = launch()

        waitFor { dialogText() != null }
        assertEquals(splash.getString(R.string.dialog_permission), dialogText())
        tapDialog()
        val request = shadowOf(splash).lastRequestedPermission
        assertEquals(100, request.requestCode)
        assertTrue(request.requestedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        assertEquals(true, prefs["first_check_permission", false])
        assertEquals(true, prefs["network_access", false])

        // This acts as the system reporting every requested permission as granted.
        splash.onRequestPermissionsResult(100, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        waitFor { startsMain(splash) }
    }

    @Test
    fun laterStartSkipsPermissionDialog() {
        prefs.put("first_check_permission", true)
        server = startServer()
        val splash = launch()

        waitFor { startsMain(splash) }
        assertNull(shadowOf(splash).lastRequestedPermission)
    }

    private fun deviceRow(): List<String>? {
        var row: List<String>? = null
        // Room refuses database access on the main thread, so the raw query runs on its own thread
        // and is joined.
        val reader = Thread {
            RoomInstance.getInstance(RuntimeEnvironment.getApplication())!!.openHelper.readableDatabase
                .query("SELECT no, own_num, reg_id FROM device_info").use {
                    if (it.moveToFirst()) row = listOf(it.getString(0), it.getString(1), it.getString(2))
                }
        }
        reader.start()
        reader.join()
        return row
    }

    @Test
    fun newDeviceStoresIssuedNumberAndSendsAppLog() {
        prefs.put("first_check_permission", true)
        server = startServer()
        launch()

        waitFor { server!!.appLogs.isNotEmpty() }
        val ownNum = server!!.issuedOwnNums.single()
        val token = prefs["firebase_token", ""]
        assertTrue(token.isNotEmpty())
        waitFor { deviceRow() != null }
        // The row is numbered 1 and holds the number the server issued and the current push token.
        assertEquals(listOf("1", ownNum, token), deviceRow())
        assertEquals(ApiServer.AppLog("norteria-aos-new", ownNum, "1.0.0", "T", "Android"), server!!.appLogs.single())
    }

    @Test
    fun viewModelMadeBeforeTheSplashLeavesTheDatabaseWorking() {
        prefs.put("first_check_permission", true)
        // The view model is built from Koin before the splash opens its database. The test passes
        // once the splash still writes the device row.
        GlobalContext.get().get<OSettingViewModel>()
        server = startServer()
        launch()

        waitFor { deviceRow() != null }
    }

    @Test
    fun storedDeviceGetsTokenAndLogsItsNumber() {
        prefs.put("first_check_permission", true)
        val app = RuntimeEnvironment.getApplication()
        // A stored device with an outdated token. Startup should reuse its number rather than
        // request a new one, and replace the token.
        Thread { RoomInstance.getInstance(app)!!.deviceInfoDao().insert(DeviceInfo(1, "20240001", "T", "old")) }.apply { start(); join() }
        server = startServer()
        launch()

        waitFor { server!!.appLogs.isNotEmpty() }
        assertEquals("20240001", server!!.appLogs.single().ownNum)
        assertTrue(server!!.issuedOwnNums.isEmpty())
        waitFor { deviceRow()?.get(2) == prefs["firebase_token", ""] }
    }

    @Test
    fun guestRegistersDIAndOpensMain() {
        prefs.put("first_check_permission", true)
        prefs.put("login_id", "investor01")
        server = startServer()
        val splash = launch()

        waitFor { startsMain(splash) }
        val token = prefs["firebase_token", ""]
        // A guest registers with an empty id and type "DI", and login_id is cleared because
        // auto_login is off.
        assertEquals(ApiServer.PushRegistration("", "N", "DI", "Android", "tg"), server!!.registrations[token])
        assertEquals("DI", prefs["reg_push_type", ""])
        assertEquals("", prefs["login_id", "x"])
        assertEquals(1, prefs.get<Int>("network_state", 0))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun autoLoginRegistersDMIWithAccount() {
        prefs.put("first_check_permission", true)
        prefs.put("auto_login", true)
        prefs.put("login_id", "investor01")
        prefs.put("reg_accnt_id", "100001")
        server = startServer()
        val splash = launch()

        waitFor { startsMain(splash) }
        assertEquals("DMI", server!!.registrations[prefs["firebase_token", ""]]!!.type)
        assertEquals("100001", server!!.registrations[prefs["firebase_token", ""]]!!.id)
        assertEquals("investor01", prefs["login_id", ""])
    }

    @Test
    fun unreachableRegistrationServerShowsError203() {
        prefs.put("first_check_permission", true)
        server = startServer()
        // Set after the server starts, so only registration goes to a port that refuses
        // connections. The error shows as code 203.
        ORACLE_API_URL = "http://127.0.0.1:${closedPort()}/"
        launch()

        waitFor { dialogText()?.endsWith("[203]") == true }
    }
}
