/*
 * Declares the Koin modules that wire Retrofit service interfaces and view models, and myDiModule
 * bundles them for startKoin. Each service singleton builds its own Retrofit for one base URL,
 * sharing BaseHttpClient.okHttpClient, Gson conversion and RxJava2 call adapters. View models are
 * factories, so each injection builds a new instance whose service is resolved by type through
 * get().
 */
package com.norteria.smarton

import com.norteria.smarton.common.IMAGE_DOMAIN_URL
import com.norteria.smarton.common.MARIA_API_URL
import com.norteria.smarton.common.ORACLE_API_URL
import com.norteria.smarton.data.api.service.ISplashService
import com.norteria.smarton.data.api.service.MSplashService
import com.norteria.smarton.data.api.service.OSettingService
import com.norteria.smarton.ui.base.BaseHttpClient
import com.norteria.smarton.ui.viewmodel.ISplashViewModel
import com.norteria.smarton.ui.viewmodel.MSplashViewModel
import com.norteria.smarton.ui.viewmodel.OSettingViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * With override = true, these definitions replace earlier ones of the same type instead of failing
 * as duplicates.
 */
var splashPart = module(override = true) {
    single { Retrofit.Builder()
        .baseUrl(MARIA_API_URL)
        .client(BaseHttpClient.okHttpClient)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build().create(MSplashService::class.java) }

    single { Retrofit.Builder()
        .baseUrl(IMAGE_DOMAIN_URL)
        .client(BaseHttpClient.okHttpClient)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build().create(ISplashService::class.java) }
}

var settingPart = module {
    single { Retrofit.Builder()
        .baseUrl(ORACLE_API_URL)
        .client(BaseHttpClient.okHttpClient)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
        .addConverterFactory(GsonConverterFactory.create())
        .build().create(OSettingService::class.java) }
}

var viewModelPart = module(override = true) {
    factory { MSplashViewModel(get(), androidApplication()) }
    factory { ISplashViewModel(get()) }
    factory { OSettingViewModel(get(), androidApplication()) }
}

var myDiModule = listOf(splashPart, settingPart, viewModelPart)
