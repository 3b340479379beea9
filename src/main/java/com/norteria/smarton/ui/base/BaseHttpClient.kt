/*
 * Builds one shared OkHttpClient when the object is first used. The client routes cookies through
 * a java.net CookieManager, adds two cookie interceptors and a logging interceptor, and sets the
 * same timeout for connecting, writing and reading. Callers read okHttpClient instead of creating
 * their own client.
 */
package com.norteria.smarton.ui.base

import com.norteria.smarton.common.DEBUG
import com.norteria.smarton.ui.base.interceptor.AddCookiesInterceptor
import com.norteria.smarton.ui.base.interceptor.ReceivedCookiesInterceptor

import java.net.CookieHandler
import java.net.CookieManager
import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

/**
 * A Kotlin object already has a single instance; this annotation adds nothing to that here.
 */
@Singleton
object BaseHttpClient {

    /**
     * The cookie jar wraps this handler only once, during init, so assigning a new handler later
     * leaves the built client unchanged.
     */
    var cookieHandler: CookieHandler = CookieManager()

    var okHttpClient: OkHttpClient

    private const val READ_TIMEOUT = 15L
    private const val WRITE_TIMEOUT = 15L
    private const val CONNECT_TIMEOUT = 15L

    fun getCookie(){

    }

    init {
        val httpLoggingInterceptor = HttpLoggingInterceptor()
        // BODY level logs full request and response bodies and headers, cookies included, so only a
        // debug build logs; a release build logs nothing.
        httpLoggingInterceptor.level = if (DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE

        // A default client is created only to obtain a builder.
        val builder = OkHttpClient().newBuilder()
            .cookieJar(JavaNetCookieJar(cookieHandler))
        builder.addInterceptor(AddCookiesInterceptor())
        // Interceptors run in the order they are added, so logging sees each request after both
        // cookie interceptors have changed it.
        builder.addInterceptor(ReceivedCookiesInterceptor())
            .addInterceptor(httpLoggingInterceptor)
            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)

        okHttpClient = builder.build()
    }

}
