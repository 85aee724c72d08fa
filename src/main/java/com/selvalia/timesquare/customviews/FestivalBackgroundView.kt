package com.selvalia.timesquare.customviews

import android.content.Context
import android.view.View
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.utils.DesignManager

/**
 * The background of a page: the festival's background colour, or the app's without a festival.
 */
class FestivalBackgroundView(context: Context) : View(context) {
    var festival: Festival? = null
        set(value) {
            field = value
            setBackgroundColor(DesignManager.shared.getFestivalDesignManager(value?.id ?: 0L).backgroundColor)
        }

    init {
        festival = null
    }
}
