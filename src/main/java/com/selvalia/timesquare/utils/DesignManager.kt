package com.selvalia.timesquare.utils

import android.content.Context

/**
 * Hands out one FestivalDesignManager per festival id; id 0 is the app's own design.
 */
class DesignManager private constructor() {

    private val festivalDesignManagers = HashMap<Long, FestivalDesignManager>()

    fun getFestivalDesignManager(festivalId: Long) = festivalDesignManagers.getOrPut(festivalId) { FestivalDesignManager(festivalId) }

    companion object {
        lateinit var shared: DesignManager
            private set

        fun initialize(context: Context) {
            shared = DesignManager()
        }
    }
}
