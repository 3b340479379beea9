// Stand-in for the app's two HTTP API servers (MARIA_API_URL: live.api, ORACLE_API_URL: the web
// service), which can't be reached here. A small server on the JDK's HTTP server, on 127.0.0.1 and
// a free port, with only the endpoints that the app calls; the app and user records come from its
// data files (apps.json, users.json), the rest is kept in memory while it runs.
package server

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

class ApiServer(dataDir: File = File("stubs/server")) {

    data class AppLog(val appName: String, val ownNum: String, val appVersion: String, val corpCd: String, val os: String)
    data class PushRegistration(val id: String, val rcvPush: String, val type: String, val os: String, val corp: String)

    private val gson = GsonBuilder().serializeNulls().create()
    private val apps = gson.fromJson(File(dataDir, "apps.json").readText(), Array<JsonObject>::class.java)
    private val users = gson.fromJson(File(dataDir, "users.json").readText(), Array<JsonObject>::class.java)
    private val nextOwnNum = AtomicLong(1)
    private val startedAt = System.currentTimeMillis() / 1000

    val issuedOwnNums: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val appLogs: MutableList<AppLog> = CopyOnWriteArrayList()
    val registrations: MutableMap<String, PushRegistration> = ConcurrentHashMap()
    /** Every request that reached the server, as "METHOD path?query". */
    val requests: MutableList<String> = CopyOnWriteArrayList()

    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/x1/live.api") { exchange -> handle(exchange) { form -> liveApi(queryOf(exchange)["action"], form) } }
        createContext("/live/regPushInfo.do") { exchange -> handle(exchange, ::regPushInfo) }
        createContext("/jusikon/getUserInfo.do") { exchange -> handle(exchange, ::getUserInfo) }
    }

    /** Base URL for MARIA_API_URL and ORACLE_API_URL. */
    val url: String get() = "http://127.0.0.1:${http.address.port}/"

    fun start(): ApiServer = apply { http.start() }

    fun stop() = http.stop(0)

    private fun liveApi(action: String?, form: Map<String, String>): Any = when (action) {
        "reqOwnNum" -> {
            val ownNum = "$startedAt${nextOwnNum.getAndIncrement()}"
            issuedOwnNums.add(ownNum)
            mapOf("result" to 1, "own_num" to ownNum)
        }
        "chkAppVersion" -> {
            val app = apps.firstOrNull { it["app_name"].asString == form["app_name"] && it["os"].asString == form["os"] }
            if (app == null) mapOf("result" to 0) else mapOf("result" to 1, "mobileinfo" to app)
        }
        "updateAppLog" -> {
            val ownNum = form["own_num"].orEmpty()
            appLogs.add(AppLog(form["app_name"].orEmpty(), ownNum, form["app_version"].orEmpty(), form["corp_cd"].orEmpty(), form["os"].orEmpty()))
            mapOf("result" to if (ownNum in issuedOwnNums) 1 else 0)
        }
        else -> mapOf("result" to 0)
    }

    private fun regPushInfo(form: Map<String, String>): Any {
        val regId = form["reg_id"].orEmpty()
        if (regId.isEmpty()) return mapOf("result" to 0, "explain" to "reg_id is empty")
        registrations[regId] = PushRegistration(form["id"].orEmpty(), form["rcv_push"].orEmpty(), form["type"].orEmpty(),
            form["os"].orEmpty(), form["corp"].orEmpty())
        return mapOf("result" to 1, "explain" to "registered ${form["type"]} for ${form["id"].orEmpty().ifEmpty { "guest" }}")
    }

    private fun getUserInfo(form: Map<String, String>): Any {
        val user = users.firstOrNull { it["id"].asString == form["id"] }
        return mapOf("result" to if (user == null) "0" else "1", "ui" to user)
    }

    private fun handle(exchange: HttpExchange, answer: (Map<String, String>) -> Any) {
        val uri = exchange.requestURI
        requests.add("${exchange.requestMethod} ${uri.path}${uri.rawQuery?.let { "?$it" }.orEmpty()}")
        val form = parse(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        val body = gson.toJson(answer(form)).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun queryOf(exchange: HttpExchange) = parse(exchange.requestURI.rawQuery.orEmpty())

    private fun parse(encoded: String): Map<String, String> = encoded.split('&').filter { it.isNotEmpty() }.associate {
        val (key, value) = (it.split('=', limit = 2) + "").take(2)
        URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
    }
}
