/*
 * Calls the auth backend's four JSON endpoints as suspend functions: sending an SMS code, logging
 * in, refreshing a token and logging out. Each public method passes its path, request object and
 * optional access token to the private post helper. That helper serializes with the shared Gson
 * instance, runs the blocking OkHttp call on the IO dispatcher and parses the reply into the
 * requested class. Only logout sends a bearer token.
 */
package com.example.aiprophet.service

import com.example.aiprophet.BuildConfig
import com.example.aiprophet.model.LoginRequest
import com.example.aiprophet.model.LoginResponse
import com.example.aiprophet.model.SendCodeRequest
import com.example.aiprophet.model.SendCodeResponse
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import java.io.IOException
import java.time.LocalDateTime
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 登录认证服务：短信验证码、登录、刷新令牌、登出
 *
 * JSON over HTTP; the base address is BuildConfig.AUTH_API_URL.
 */
class AuthApiService(private val baseUrl: String = BuildConfig.AUTH_API_URL) {

    /**
     * Every call reuses this one client; a connect or read that takes longer than 15 seconds makes
     * execute throw an IOException.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    // User carries LocalDateTime fields, sent and read as ISO text
    private val gson = GsonBuilder()
        .registerTypeAdapter(LocalDateTime::class.java, JsonSerializer<LocalDateTime> { src, _, _ -> JsonPrimitive(src.toString()) })
        .registerTypeAdapter(LocalDateTime::class.java, JsonDeserializer { json, _, _ -> LocalDateTime.parse(json.asString) })
        .create()

    private val jsonType = "application/json; charset=utf-8".toMediaType()

    suspend fun sendVerificationCode(request: SendCodeRequest): SendCodeResponse =
        post("auth/send-code", request, null, SendCodeResponse::class.java)

    suspend fun login(request: LoginRequest): LoginResponse =
        post("auth/login", request, null, LoginResponse::class.java)

    /**
     * The token is sent as a one-field JSON object, {"refreshToken": value}.
     */
    suspend fun refreshToken(refreshToken: String): LoginResponse =
        post("auth/refresh", mapOf("refreshToken" to refreshToken), null, LoginResponse::class.java)

    suspend fun logout(accessToken: String) {
        // The reply is parsed into a generic Map only so that it passes through post's error
        // check; the content is then discarded.
        post("auth/logout", emptyMap<String, String>(), accessToken, Map::class.java)
    }

    private suspend fun <T> post(path: String, body: Any, accessToken: String?, type: Class<T>): T = withContext(Dispatchers.IO) {
        val builder = Request.Builder()
            .url(baseUrl.trimEnd('/') + "/" + path)
            .post(gson.toJson(body).toRequestBody(jsonType))
        // The Authorization header is added only when a token is given, as "Bearer " followed by
        // the token.
        accessToken?.let { builder.addHeader("Authorization", "Bearer $it") }
        client.newCall(builder.build()).execute().use { response ->
            val text = response.body?.string().orEmpty()
            // A failed status with a non-blank body is not thrown here. That body is parsed as T,
            // so callers get the server's JSON in the normal response type.
            if (!response.isSuccessful && text.isBlank()) throw IOException("HTTP ${response.code}")
            gson.fromJson(text, type)
        }
    }
}
