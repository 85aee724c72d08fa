package com.selvalia.timesquare.networking.requests

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.selvalia.timesquare.networking.RequestManager
import io.ktor.client.HttpClient
import io.ktor.client.statement.HttpResponse
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * A Ktor request whose loading state Compose views can read. An error status counts as a failure.
 */
class Request {

    var isLoading by mutableStateOf(false)
        private set

    /**
     * Runs call on the app's Ktor client and handleResponse on its answer, then hands the result to
     * onSuccess or the error to onFailure. Cancelling the scope cancels the request and calls neither.
     */
    fun <T> perform(
        scope: CoroutineScope,
        call: suspend (HttpClient) -> HttpResponse,
        handleResponse: suspend (HttpResponse) -> T,
        onSuccess: (T) -> Unit,
        onFailure: (Throwable) -> Unit,
    ): Job = scope.launch {
        isLoading = true
        val result = try {
            Result.success(handleResponse(call(RequestManager.instance.client)))
        } catch (e: CancellationException) {
            isLoading = false
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
        isLoading = false
        result.fold(onSuccess, onFailure)
    }
}
