package com.selvalia.timesquare.models.realm.festival

import com.selvalia.timesquare.extensions.defaultRealm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import nl.selvalia.selvalia_extensions.long
import nl.selvalia.selvalia_extensions.string
import org.json.JSONObject

open class Festival : RealmObject() {

    @PrimaryKey
    var id: Long = 0

    var title = ""

    /** The festival the app opens on instead of the dashboard; a choice of the user, not of the server. */
    var isHome = false

    /** The festival's design as v1/festival/{id}/design gave it (JSON), "" when it has none. */
    var design = ""

    /** Keeps isHome and the design as they are stored for this id. */
    fun parse(jsonObject: JSONObject) = apply {
        id = jsonObject.long("id")
        title = jsonObject.string("title")

        val realm = defaultRealm()
        val stored = realm.where(Festival::class.java).equalTo("id", id).findFirst()
        isHome = stored?.isHome ?: false
        design = stored?.design ?: ""
        realm.close()
    }
}
