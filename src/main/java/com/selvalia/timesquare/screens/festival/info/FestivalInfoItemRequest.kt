/*
 * A BaseRequest subclass that builds its call in the constructor and reports through a Callback
 * set afterwards. A successful answer is parsed into the item and its children and stored in Realm
 * in one transaction, and only then reported. An unmodified or empty answer is reported without
 * touching storage.
 */
package com.selvalia.timesquare.screens.festival.info

import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.models.realm.festival.FestivalInfo
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.BaseRequest
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

/**
 * Fetches one info item of the festival and stores it, with its children. With useBackup the stored
 * copy is used when the server has nothing newer (304, onSuccess(false)); without it the whole item
 * is always asked for.
 */
class FestivalInfoItemRequest(
    requestManager: RequestManager,
    private val festival: Festival,
    festivalInfoId: Long,
    useBackup: Boolean,
) : BaseRequest<JSONObject>(requestManager) {

    interface Callback {
        fun onSuccess(isModified: Boolean)
        fun onFailure()
    }

    /**
     * Nullable and set after construction. Any result that comes while it is unset is dropped,
     * because each report goes through callback?.
     */
    private var callback: Callback? = null

    init {
        val ifModifiedSince = if (useBackup) requestManager.lastModified("v1/festival/${festival.id}/info/$festivalInfoId") else ""
        createRequest(requestManager.api.getFestivalInfoItem(ifModifiedSince, festival.id, festivalInfoId))
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject?>) {
        val json = response.body()
        // A 304, or a body that is null for any reason, counts as unmodified: nothing is stored
        // and the caller keeps what it has.
        if (response.code() == 304 || json == null) {
            callback?.onSuccess(false)
            return
        }

        val items = mutableListOf<FestivalInfo>()
        try {
            // Parsing fills items before anything is written, so a JSONException stores none of
            // them and reports a failure.
            FestivalInfo().parse(json, festival.id, items)
        } catch (e: JSONException) {
            callback?.onFailure()
            return
        }

        val realm = defaultRealm()
        // copyToRealmOrUpdate inserts new rows and replaces those with the same primary key.
        realm.executeTransaction { it.copyToRealmOrUpdate(items) }
        realm.close()

        // Reported after the transaction has committed, so a callback that reads Realm sees the
        // new rows.
        callback?.onSuccess(true)
    }

    override fun handleOnFailure(call: Call<JSONObject?>, t: Throwable) {
        callback?.onFailure()
    }
}
