package com.selvalia.timesquare.utils.json

import org.json.JSONException
import org.json.JSONObject

/**
 * Implemented by a model's companion object, so the model can be read from JSON by its class name.
 */
interface JSONParsable<T> {
    @Throws(JSONException::class)
    fun fromJSON(jsonObject: JSONObject): T
}
