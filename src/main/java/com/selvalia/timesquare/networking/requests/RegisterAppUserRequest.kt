/*
 * Registers this installation with the backend by POSTing the stored app user id and device
 * details, then records in shared preferences that registration succeeded.
 */
package com.selvalia.timesquare.networking.requests

import android.content.Context
import android.os.Build
import com.selvalia.timesquare.extensions.getAppUser
import com.selvalia.timesquare.extensions.setAppUserIsRegistered
import com.selvalia.timesquare.networking.RequestManager
import nl.selvalia.selvalia_extensions.jsonObject
import nl.selvalia.selvalia_extensions.sharedPreferences
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

class RegisterAppUserRequest(
        private val context: Context,
        requestManager: RequestManager,
        val successCallback: () -> Unit,
        val failureCallback: () -> Unit,
) : BaseRequest<JSONObject>(requestManager) {
    init {
        // The call is handed to createRequest during construction, after the constructor
        // properties are set. Firmware is the SDK level as text, so 34 becomes "34", and AppKey is
        // fixed.
        createRequest(requestManager.api.registerAppUser(jsonObject(
                "AppGUID" to context.sharedPreferences().getAppUser(),
                "Firmware" to Build.VERSION.SDK_INT.toString(),
                "PhoneType" to "Android",
                "AppKey" to "timesquare"
        )))
    }

    override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject?>) {
        // The registered flag is written before successCallback runs, so the callback already sees
        // it set.
        context.sharedPreferences().setAppUserIsRegistered(true)
        successCallback()
    }

    override fun handleOnFailure(call: Call<JSONObject?>, t: Throwable) {
        // A failure leaves the registered flag untouched.
        failureCallback()
    }
}
