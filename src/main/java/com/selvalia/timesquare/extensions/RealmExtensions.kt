package com.selvalia.timesquare.extensions

import com.selvalia.timesquare.models.realm.festival.Festival
import io.realm.Realm

/** Must be closed by the caller. */
fun defaultRealm(): Realm = Realm.getDefaultInstance()

/** The festival the user made home, or -1 when none is. */
fun Realm.getHomeFestivalId(): Long = where(Festival::class.java).equalTo("isHome", true).findFirst()?.id ?: -1L

/** This part of the app stores no venues, so there is never a home venue. */
fun Realm.getHomeVenueId(): Long = -1L

/** This part of the app stores no artists, so there is never a home artist. */
fun Realm.getHomeArtistId(): Long = -1L
