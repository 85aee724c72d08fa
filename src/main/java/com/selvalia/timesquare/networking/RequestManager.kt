package com.selvalia.timesquare.networking

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.firebase.messaging.FirebaseMessaging
import com.selvalia.timesquare.BuildConfig
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.getAppUser
import com.selvalia.timesquare.extensions.isAppUserRegistered
import com.selvalia.timesquare.models.AppStatus
import com.selvalia.timesquare.networking.requests.RegisterAppUserRequest
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.defaultRequest
import nl.selvalia.selvalia_extensions.jsonObject
import nl.selvalia.selvalia_extensions.sharedPreferences
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Response
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * The app's two clients of the same server: Retrofit through Api, and Ktor for Request. The base
 * URL is the api_base_url setting. Retrofit's callbacks run on the main thread.
 */
class RequestManager private constructor(context: Context) {

    private val context = context.applicationContext
    private val baseUrl = context.getString(R.string.api_base_url)

    private val okHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            chain.proceed(chain.request()).also { response ->
                if (response.code == 200) response.header("Last-Modified")?.let {
                    this.context.sharedPreferences().edit().putString(lastModifiedKey + response.request.url.encodedPath, it).apply()
                }
            }
        }
        .build()

    val api: Api = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .addConverterFactory(JSONObjectConverterFactory)
        .build()
        .create(Api::class.java)

    val client = HttpClient(OkHttp) {
        engine { preconfigured = okHttpClient }
        expectSuccess = true
        defaultRequest { url(baseUrl) }
    }

    /** The Last-Modified of the last full answer for the path (relative to the base URL), or "" when there is none. */
    fun lastModified(path: String): String =
        context.sharedPreferences().getString(lastModifiedKey + baseUrl.toHttpUrl().resolve(path)?.encodedPath, null) ?: ""

    /**
     * The update check. Exactly one of the callbacks runs, on the main thread; an answer that is not
     * an app status counts as a failure.
     */
    fun checkForAppUpdate(success: (AppStatus) -> Unit, failure: () -> Unit): Call<JSONObject> =
        api.getAppStatus("", BuildConfig.VERSION_CODE.toString(), BuildConfig.APP_KEY).apply {
            enqueue(object : Callback<JSONObject> {
                override fun onResponse(call: Call<JSONObject>, response: Response<JSONObject>) {
                    val appStatus = try {
                        response.body()?.let { AppStatus.fromJSON(it) }
                    } catch (e: JSONException) {
                        null
                    }
                    if (appStatus != null) success(appStatus) else failure()
                }

                override fun onFailure(call: Call<JSONObject>, t: Throwable) {
                    if (!call.isCanceled) failure()
                }
            })
        }

    /**
     * Sends the messaging token with this install's id. Unless forced, only a token that differs from
     * the last one the server took is sent.
     */
    fun sendFirebasePushToken(force: Boolean) {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) return@addOnCompleteListener
            val token = task.result
            val preferences = context.sharedPreferences()
            if (force || preferences.getString(pushTokenKey, null) != token) {
                api.registerPushToken(jsonObject(
                    "AppGUID" to preferences.getAppUser(),
                    "PushToken" to token,
                    "AppKey" to BuildConfig.APP_KEY
                )).enqueue(object : Callback<Void> {
                    override fun onResponse(call: Call<Void>, response: Response<Void>) {
                        if (response.isSuccessful) preferences.edit().putString(pushTokenKey, token).apply()
                    }

                    override fun onFailure(call: Call<Void>, t: Throwable) {}
                })
            }
        }
    }

    companion object {
        private const val pushTokenKey = "sent_push_token"
        private const val lastModifiedKey = "last_modified_"

        lateinit var instance: RequestManager
            private set

        /** Also registers this install with the server, once, until that succeeds. */
        fun initialize(context: Context) {
            instance = RequestManager(context)
            if (!context.sharedPreferences().isAppUserRegistered()) {
                RegisterAppUserRequest(context, instance, {}, {}).enqueue()
            }
        }
    }
}

/** Reads and writes the JSONObject bodies that Api declares. */
private object JSONObjectConverterFactory : Converter.Factory() {
    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? =
        if (type == JSONObject::class.java) Converter<ResponseBody, JSONObject> { JSONObject(it.string()) } else null

    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<out Annotation>, methodAnnotations: Array<out Annotation>, retrofit: Retrofit): Converter<*, RequestBody>? =
        if (type == JSONObject::class.java) Converter<JSONObject, RequestBody> { it.toString().toRequestBody("application/json".toMediaType()) } else null
}
