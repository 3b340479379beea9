/*
 * Reads the saved cookie set on each request and adds one Cookie header per entry. An empty set
 * leaves the request unchanged.
 */
package com.norteria.smarton.ui.base.interceptor

import com.norteria.smarton.common.PREF_COOKIE_NAME
import com.norteria.smarton.common.SharedPreference
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the cookies saved by ReceivedCookiesInterceptor with every request.
 */
class AddCookiesInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        // The HashSet default selects the string-set branch of SharedPreference.get. Any other
        // default type would come back as the default itself.
        for (cookie in SharedPreference()[PREF_COOKIE_NAME, hashSetOf<String>()]) {
            builder.addHeader("Cookie", cookie)
        }
        return chain.proceed(builder.build())
    }
}
