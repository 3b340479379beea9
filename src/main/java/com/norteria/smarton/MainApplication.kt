/*
 * Application entry point: it stores itself in instance, points SharedPreference at the
 * application context, then starts Koin with myDiModule before any screen is created.
 */
package com.norteria.smarton

import android.content.Context
import androidx.multidex.MultiDexApplication
import com.norteria.smarton.common.SharedPreference
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class MainApplication : MultiDexApplication() {
    lateinit var instance: MainApplication
        private set

    val context: Context
        get() = instance

    override fun onCreate() {
        super.onCreate()
        // This must be set before context is read, or the lateinit access throws.
        instance = this
        SharedPreference.with(applicationContext)

        startKoin {
            androidContext(applicationContext)
            modules(myDiModule)
        }
    }
}
