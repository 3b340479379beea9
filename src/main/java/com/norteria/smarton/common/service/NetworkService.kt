package com.norteria.smarton.common.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.norteria.smarton.common.SharedPreference
import com.norteria.smarton.common.eventbus.BroadcastReconnectEvent
import com.norteria.smarton.common.eventbus.NetworkReconnectEvent
import org.greenrobot.eventbus.EventBus

/**
 * Watches connectivity. network_state: 1 normal, 2 page load failed, 3 reloading, 4 lost.
 * A lost network stores 4; a network that comes back while the state is not 1 asks the screens
 * to reload.
 */
class NetworkService : Service() {

    private val binder = MyBinder()
    private lateinit var prefs: SharedPreference
    private lateinit var connectivityManager: ConnectivityManager

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            // An unset state reads as 1, so a first launch never triggers a reload. One event asks
            // the screens to reload, the other asks BroadcastActivity for its dialog.
            if (prefs["network_state", 1] != 1) {
                EventBus.getDefault().post(NetworkReconnectEvent(applicationContext))
                EventBus.getDefault().post(BroadcastReconnectEvent())
            }
        }

        override fun onLost(network: Network) {
            // Only state 4 is written here; this service never sets it back to 1.
            prefs.put("network_state", 4)
        }
    }

    inner class MyBinder : Binder() {
        fun getService(): NetworkService = this@NetworkService
    }

    override fun onCreate() {
        super.onCreate()
        prefs = SharedPreference(this)
        connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Callbacks come on the main thread, where the subscribers touch views and dialogs.
        connectivityManager.registerDefaultNetworkCallback(networkCallback, Handler(Looper.getMainLooper()))
    }

    override fun onBind(intent: Intent): IBinder = binder

    override fun onDestroy() {
        connectivityManager.unregisterNetworkCallback(networkCallback)
        super.onDestroy()
    }
}
