package com.selvalia.timesquare.networking.requests

import com.selvalia.timesquare.networking.RequestManager
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

/**
 * Fetches one JSON answer; the call is sent as soon as the request is made. An answer without a
 * body counts as an error.
 */
class ItemRequest(
    responseCall: RequestManager.() -> Call<JSONObject>,
    private val responseListener: (JSONObject) -> Unit,
    private val responseError: () -> Unit,
) : BaseRequest<JSONObject>(RequestManager.instance) {

    init {
        createRequest(requestManager.responseCall())
        enqueue()
    }

    override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject?>) {
        response.body()?.let(responseListener) ?: responseError()
    }

    override fun handleOnFailure(call: Call<JSONObject?>, t: Throwable) {
        responseError()
    }
}
