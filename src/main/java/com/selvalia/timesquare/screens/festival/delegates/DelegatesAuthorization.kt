package com.selvalia.timesquare.screens.festival.delegates

import com.selvalia.timesquare.extensions.encryptedSharedPreferences
import com.selvalia.timesquare.extensions.getDelegatesAccessToken
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.utils.GlobalContext

/** The Authorization header of the delegates endpoints for this access token. */
fun delegatesAuthorization(accessToken: String?) = "Bearer $accessToken"

/** The Authorization header with the festival's stored access token. */
fun delegatesAuthorization(festival: Festival) =
    delegatesAuthorization(GlobalContext.context.encryptedSharedPreferences().getDelegatesAccessToken(festival))
