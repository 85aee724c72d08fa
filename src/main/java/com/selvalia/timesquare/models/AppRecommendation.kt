package com.selvalia.timesquare.models

import com.selvalia.timesquare.extensions.parseToItems
import com.selvalia.timesquare.utils.json.JSONParsable
import nl.selvalia.selvalia_extensions.string
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * An app that a festival recommends, with the store link that installs it.
 */
class AppRecommendation(val title: String, val imageUrl: String, val url: String) {
    companion object : JSONParsable<AppRecommendation> {
        override fun fromJSON(jsonObject: JSONObject) = AppRecommendation(
            jsonObject.string("title"),
            jsonObject.string("imageUrl", ""),
            jsonObject.string("url")
        )

        /** Invalid JSON gives an empty list; invalid items are left out. */
        fun getFromJsonArrayString(json: String): MutableList<AppRecommendation> = try {
            JSONArray(json).parseToItems(this).toMutableList()
        } catch (e: JSONException) {
            mutableListOf()
        }
    }
}
