package com.selvalia.timesquare.utils

import android.content.Context

/**
 * The app-wide player state. The main activity binds the app to it while the activity exists.
 */
object AudioPlayer {
    private var context: Context? = null

    var isAppBound = false
        private set

    fun initialize(context: Context) {
        this.context = context.applicationContext
    }

    fun setAppBoundToAudioPlayer(bound: Boolean) {
        isAppBound = bound
    }
}
