/*
 * Turns a JSON object with id and name into a delegate category; the companion is the
 * JSONParsable, so the class itself can be passed wherever a parser is expected.
 */
package com.selvalia.timesquare.models.festival

import com.selvalia.timesquare.utils.json.JSONParsable
import nl.selvalia.selvalia_extensions.long
import nl.selvalia.selvalia_extensions.string
import org.json.JSONObject

/**
 * A category delegates can file themselves under.
 */
data class FestivalDelegateCategory(val id: Long, val name: String) {
    companion object : JSONParsable<FestivalDelegateCategory> {
        override fun fromJSON(jsonObject: JSONObject) = FestivalDelegateCategory(
            jsonObject.long("id"),
            jsonObject.string("name")
        )
    }
}
