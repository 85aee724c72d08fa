package com.selvalia.timesquare.networking.requests

import com.selvalia.timesquare.networking.RequestManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * One Retrofit call with its outcome handlers. A successful answer, or 304 Not Modified, goes to
 * handleSuccess; an error status or a failed call goes to handleOnFailure. A cancelled call reaches
 * neither.
 */
abstract class BaseRequest<T>(protected val requestManager: RequestManager) {

    enum class State { IDLE, RUNNING, DONE }

    var state = State.IDLE
        private set

    private var call: Call<T>? = null

    protected fun createRequest(call: Call<T>) {
        this.call = call
    }

    fun enqueue() {
        val call = this.call ?: return
        state = State.RUNNING
        @Suppress("UNCHECKED_CAST")
        (call as Call<T?>).enqueue(object : Callback<T?> {
            override fun onResponse(responseCall: Call<T?>, response: Response<T?>) {
                state = State.DONE
                if (response.isSuccessful || response.code() == 304) handleSuccess(call, response)
                else handleOnFailure(responseCall, HttpException(response))
            }

            override fun onFailure(responseCall: Call<T?>, t: Throwable) {
                state = State.DONE
                if (!responseCall.isCanceled) handleOnFailure(responseCall, t)
            }
        })
    }

    fun cancelRequest() {
        call?.cancel()
        state = State.DONE
    }

    abstract fun handleSuccess(call: Call<T>, response: Response<T?>)

    abstract fun handleOnFailure(call: Call<T?>, t: Throwable)
}
