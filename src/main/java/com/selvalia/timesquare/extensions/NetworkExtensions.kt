package com.selvalia.timesquare.extensions

import com.selvalia.timesquare.utils.GlobalContext
import com.selvalia.timesquare.utils.json.JSONParsable
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.content.TextContent
import nl.selvalia.selvalia_extensions.jsonObject
import nl.selvalia.selvalia_extensions.sharedPreferences
import org.json.JSONArray
import org.json.JSONException

const val appUserHeader = "AppGUID"

/** Names this install, so the server can tell whose request it is. */
fun HttpRequestBuilder.addAppUserHeader() {
    header(appUserHeader, GlobalContext.context.sharedPreferences().getAppUser())
}

fun HttpRequestBuilder.setJsonBody(vararg keyValue: Pair<String, Any>) {
    setBody(TextContent(jsonObject(*keyValue).toString(), ContentType.Application.Json))
}

/** Items that are not objects or fail to parse are left out. */
fun <T> JSONArray.parseToItems(parser: JSONParsable<T>): List<T> = (0 until length()).mapNotNull { index ->
    try {
        optJSONObject(index)?.let { parser.fromJSON(it) }
    } catch (e: JSONException) {
        null
    }
}
