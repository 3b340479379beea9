/*
 * Proceeds with the request, then replaces the stored cookie set with the response's Set-Cookie
 * values, which AddCookiesInterceptor sends later.
 */
package com.norteria.smarton.ui.base.interceptor

import com.norteria.smarton.common.PREF_COOKIE_NAME
import com.norteria.smarton.common.SharedPreference
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Saves the Set-Cookie headers of a response under web_cookie_name.
 */
class ReceivedCookiesInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val cookies = response.headers("Set-Cookie")
        // A response without cookies keeps the earlier set rather than clearing it.
        if (cookies.isNotEmpty()) {
            SharedPreference().put(PREF_COOKIE_NAME, HashSet(cookies))
        }
        return response
    }
}
