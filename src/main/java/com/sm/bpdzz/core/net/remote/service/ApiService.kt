package com.sm.bpdzz.core.net.remote.service

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.android.base.net.exception.ApiException
import com.android.base.util.SchedulerProvider
import com.android.base.utils.GsonUtils
import com.sm.bpdzz.bus.net.remote.model.VmCheckCity
import io.reactivex.Observable
import java.net.HttpURLConnection
import java.net.URL

/**
 * The app's API server: JSON over HTTP at the setting "bpdzz.api.url". Every answer is
 * {"code":0,"msg":"","data":...}; a code other than 0, or an HTTP error, fails with ApiException.
 * Requests run in the background and answer on the main thread.
 */
class ApiService private constructor() {
    /** The city of the caller, as the server places it. */
    fun checkCity(): Observable<VmCheckCity> =
        request("city", null).map { GsonUtils.parse(JSON.toJSONString(it), VmCheckCity::class.java) }

    /** Exchanges the authorisation code WeChat gave the app for the user's token. */
    fun login(code: String): Observable<String> =
        request("login", JSONObject().fluentPut("code", code)).map { (it as JSONObject).getString("token") }

    /**
     * fastjson leaves entries with null values out of the body by default. This holds for every
     * request built from a JSONObject.
     */
    fun postEvent(name: String, value: String?): Observable<Any> =
        request("event", JSONObject().fluentPut("name", name).fluentPut("value", value))

    fun reportReward(params: Map<String, Any?>): Observable<Any> = request("reward", JSONObject(params))

    fun track(params: Map<String, Any?>): Observable<Any> = request("track", JSONObject(params))

    /** GET without a body, else POST of the body. */
    private fun request(path: String, body: JSONObject?): Observable<Any> = Observable.fromCallable {
        val connection = URL(baseUrl() + path).openConnection() as HttpURLConnection
        // Connect and read have 10 seconds each. A timeout throws, and the error reaches the
        // observer's onError.
        connection.connectTimeout = 10_000
        connection.readTimeout = 10_000
        try {
            // Without a body, the connection stays a GET.
            if (body != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                // toByteArray encodes UTF-8, matching the header.
                connection.outputStream.use { it.write(body.toJSONString().toByteArray()) }
            }
            // Reading responseCode sends the request. Only 200 counts as success, so any other
            // code fails.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw ApiException(connection.responseCode, "服务器错误", null)
            }
            // The answer is decoded as UTF-8. A body that is not JSON throws here.
            val answer = JSON.parseObject(connection.inputStream.use { String(it.readBytes()) })
            // getIntValue gives 0 for a missing "code", so an answer without it counts as success.
            val code = answer.getIntValue("code")
            if (code != 0) {
                throw ApiException(code, answer.getString("msg"), null)
            }
            // RxJava cannot emit null, so a missing or null "data" becomes an empty JSONObject.
            answer["data"] ?: JSONObject()
        } finally {
            // In finally, so the connection is closed on failures too.
            connection.disconnect()
        }
    }.subscribeOn(SchedulerProvider.background()).observeOn(SchedulerProvider.main())

    companion object {
        // One shared instance for the process.
        private val instance = ApiService()

        fun getInstance(): ApiService = instance

        // Read on every call, so a changed setting applies to the next request.
        fun baseUrl(): String = System.getProperty("bpdzz.api.url", "http://127.0.0.1:8080/api/")
    }
}
