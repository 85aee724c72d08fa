/*
 * Builds an app status, with update-dialog text, force and available update flags and an optional
 * terms-accepted flag, from a JSON object through its companion parser.
 */
package com.selvalia.timesquare.models

import com.selvalia.timesquare.utils.json.JSONParsable
import nl.selvalia.selvalia_extensions.boolean_
import nl.selvalia.selvalia_extensions.booleanNull
import nl.selvalia.selvalia_extensions.stringNull
import org.json.JSONObject

data class AppStatus(val appUpdateDialogMessage: String?, val forceUpdate: Boolean, val isUpdateAvailable: Boolean, val hasAcceptedTerms: Boolean?) {
    companion object: JSONParsable<AppStatus> {
        /**
         * The dialog text is read from the displayMessage key, and both update flags pass false as
         * their fallback.
         */
        override fun fromJSON(jsonObject: JSONObject): AppStatus = AppStatus(
                jsonObject.stringNull("displayMessage"),
                jsonObject.boolean_("forceUpdate", false),
                jsonObject.boolean_("isUpdateAvailable", false),
                jsonObject.booleanNull("hasAcceptedTerms")
        )
    }
}
