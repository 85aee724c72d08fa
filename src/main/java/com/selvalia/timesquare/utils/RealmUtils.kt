package com.selvalia.timesquare.utils

import android.content.Context
import io.realm.Realm

object RealmUtils {
    /** Must run before any Realm is opened; the default configuration is set after it. */
    fun initRealm(context: Context) {
        Realm.init(context)
    }
}
