package com.norteria.smarton

import com.norteria.smarton.common.SharedPreference
import com.norteria.smarton.ui.base.BaseHttpClient
import com.sun.net.httpserver.HttpServer
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class HttpClientTest {

    @After
    fun tearDown() = resetAppStatics()

    @Test
    fun responseCookiesAreSavedAndSentWithLaterRequests() {
        val received = mutableListOf<String>()
        // Port 0 lets the system pick a free port, which is read back from http.address.port.
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { exchange ->
                received += exchange.requestHeaders["Cookie"].orEmpty()
                exchange.responseHeaders.add("Set-Cookie", "SID=42; Path=/")
                // A length of -1 means no response body.
                exchange.sendResponseHeaders(200, -1)
                exchange.close()
            }
            start()
        }
        try {
            val url = "http://127.0.0.1:${http.address.port}/"
            BaseHttpClient.okHttpClient.newCall(Request.Builder().url(url).build()).execute().close()
            // The Set-Cookie value is saved whole, attributes included, under web_cookie_name.
            assertEquals(setOf("SID=42; Path=/"), SharedPreference()["web_cookie_name", hashSetOf<String>()])

            // Another host name: the client's own cookie jar has nothing for it, only the saved cookies.
            BaseHttpClient.okHttpClient.newCall(Request.Builder().url(url.replace("127.0.0.1", "localhost")).build()).execute().close()
            // The saved value, attributes and all, comes back as a Cookie header.
            assertTrue(received.toString(), "SID=42; Path=/" in received)
        } finally {
            // Stopped in finally, so a failed assertion does not leave the port bound.
            http.stop(0)
        }
    }

    @Test
    fun releaseBuildLogsNoTraffic() {
        val logger = BaseHttpClient.okHttpClient.interceptors().filterIsInstance<HttpLoggingInterceptor>().single()
        // There is exactly one logging interceptor, and its level must be NONE.
        assertEquals(HttpLoggingInterceptor.Level.NONE, logger.level)
    }
}
