package com.selvalia.timesquare.utils

import android.content.Context

/**
 * The application context, set first thing in TSApplication.initApp, for code that has no context of its own.
 */
object GlobalContext {
    lateinit var context: Context
}
