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

    /** Keeps isHome as it is stored for this id. */
    fun parse(jsonObject: JSONObject) = apply {
        id = jsonObject.long("id")
        title = jsonObject.string("title")

        val realm = defaultRealm()
        isHome = realm.where(Festival::class.java).equalTo("id", id).findFirst()?.isHome ?: false
        realm.close()
    }
}
