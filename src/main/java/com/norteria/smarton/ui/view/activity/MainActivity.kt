/*
 * Hosts the app's five tab screens in one container and keeps a network service running while the
 * activity lives. onCreate builds the views, helpers and fragments, shows the home tab, wires the
 * bottom navigation to swap fragments, and shows the push consent dialog once. It then binds and
 * starts NetworkService; the binder callback fills networkService, and onDestroy unbinds, stops
 * the service and dismisses the dialog. Permission results go to Utils, and file upload results
 * are re-posted on the default EventBus for its subscribers.
 */
package com.norteria.smarton.ui.view.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Configuration
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norteria.smarton.R
import com.norteria.smarton.common.SharedPreference
import com.norteria.smarton.common.Utils
import com.norteria.smarton.common.WEBVIEW_FILE_UPLOAD
import com.norteria.smarton.common.dialog.Dialog
import com.norteria.smarton.common.eventbus.ActivityResultEvent
import com.norteria.smarton.common.service.NetworkService
import com.norteria.smarton.ui.view.fragment.AcademyFragment
import com.norteria.smarton.ui.view.fragment.ForeignFragment
import com.norteria.smarton.ui.view.fragment.HomeFragment
import com.norteria.smarton.ui.view.fragment.MentoFragment
import com.norteria.smarton.ui.view.fragment.SettingFragment

import org.greenrobot.eventbus.EventBus

class MainActivity : AppCompatActivity() {

    var TAG = javaClass.simpleName
    private lateinit var mContext: Context
    private lateinit var mainLinear: LinearLayout
    private lateinit var bottomView: BottomNavigationView
    private lateinit var dial: Dialog
    /**
     * Assigned only in onServiceConnected, which arrives asynchronously after bindService, so
     * reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var networkService: NetworkService
    /**
     * The five tab fragments are created once per onCreate, and the same instances are reused on
     * every tab switch.
     */
    private lateinit var fragment1: Fragment
    private lateinit var fragment2: Fragment
    private lateinit var fragment3: Fragment
    private lateinit var fragment4: Fragment
    private lateinit var fragment5: Fragment
    private lateinit var utils: Utils
    private lateinit var networkIntent: Intent
    private var mNetBound = false
    private lateinit var prefs: SharedPreference


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        mainLinear = findViewById(R.id.mainLinearLayout)
        bottomView = findViewById(R.id.mainBottom)

        // The dialog helper is built with the application context, while showing and dismissing it
        // pass this activity.
        mContext = applicationContext
        dial = Dialog(mContext)
        prefs = SharedPreference()
        utils = Utils()

        fragment1 = HomeFragment()
        fragment2 = MentoFragment()
        fragment3 = AcademyFragment()
        fragment4 = ForeignFragment()
        fragment5 = SettingFragment()

        // Shows the home tab before any selection happens; this first transaction sets no tag,
        // unlike the ones in the tab handler.
        supportFragmentManager.beginTransaction()
                .replace(R.id.mainContainer, fragment1)
                .commit()
        // Each tab replaces whatever fragment is in mainContainer, so only one tab fragment is
        // attached at a time; unknown ids fall back to home.
        bottomView.setOnNavigationItemSelectedListener { item: MenuItem ->
            when (item.itemId) {
                R.id.tab_home -> {
                    supportFragmentManager.beginTransaction().replace(R.id.mainContainer, fragment1, "home")
                            .commit()
                }
                R.id.tab_mento -> {
                    supportFragmentManager.beginTransaction().replace(R.id.mainContainer, fragment2, "mento")
                            .commit()
                }
                R.id.tab_academy -> {
                    supportFragmentManager.beginTransaction().replace(R.id.mainContainer, fragment3, "academy")
                            .commit()
                }
                R.id.tab_foreign -> {
                    supportFragmentManager.beginTransaction().replace(R.id.mainContainer, fragment4, "foreign")
                            .commit()
                }
                R.id.tab_setting -> {
                    supportFragmentManager.beginTransaction().replace(R.id.mainContainer, fragment5, "setting")
                            .commit()
                }
                else -> {
                    supportFragmentManager.beginTransaction().replace(R.id.mainContainer, fragment1, "home")
                            .commit()
                }
            }
            // Returning true lets the navigation view mark the tapped item as selected.
            true
        }
        // push dialog show
        if (prefs["main_push_popup", true]) {
                // The flag is read with true as the fallback, so the dialog appears when it was
                // never written; writing false afterwards keeps later onCreate calls from showing
                // it again.
                dial.showPushAgreeDialog(this)

            prefs.put("main_push_popup", false)
        }
        networkIntent = Intent(this, NetworkService::class.java)
        //네트워크 서비스 연결
        bindService(networkIntent, netConnection, Context.BIND_AUTO_CREATE)
        // Starting as well as binding means the service does not depend on the binding alone to
        // stay alive; onDestroy undoes both.
        startService(networkIntent)

    }
    //네트워크 서비스
    private val netConnection = object : ServiceConnection {
        // netConnection is initialised when the activity is constructed, so it already exists when
        // onCreate passes it to bindService. The cast throws if the binder is not a
        // NetworkService.MyBinder.
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            val binder = iBinder as NetworkService.MyBinder
            networkService = binder.getService()
            mNetBound = true
        }
        override fun onServiceDisconnected(componentName: ComponentName) {
            // Losing the service connection ends the activity, because networkService would
            // otherwise point at a dead service.
            finish()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Portrait shows the bottom bar and landscape hides it; any other orientation value leaves
        // its visibility unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            bottomView.visibility = View.VISIBLE
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bottomView.visibility = View.GONE
        }
    }


    override fun onStart() {
        super.onStart()
    }
    override fun onResume() {
        super.onResume()
    }
    override fun onStop() {
        super.onStop()
    }
    override fun onRestart() {
        super.onRestart()
    }

    override fun onDestroy() {
        super.onDestroy()
        unbindService(netConnection)
        stopService(networkIntent)
        dial.dismissDialog(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for every request code are handed to Utils together with this activity.
        utils.permissionsResult(grantResults, requestCode,this)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "onActivityResult " + requestCode + " |" + resultCode + " | " + data + " |")
        // Only WEBVIEW_FILE_UPLOAD results are forwarded; a picker closed without a result gives a null intent.
        if (requestCode == WEBVIEW_FILE_UPLOAD) {
            // Subscribers on the default bus receive the raw request code, result code and intent,
            // since the activity keeps none of them.
            EventBus.getDefault().post(ActivityResultEvent(requestCode, resultCode, data))
        }
    }
    companion object {

    }
}
