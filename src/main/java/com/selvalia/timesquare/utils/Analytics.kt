/*
 * Writes one debug log line for each visited info item, naming the festival id and the item's id
 * and title. The context parameter is not used.
 */
package com.selvalia.timesquare.utils

import android.content.Context
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.models.realm.festival.FestivalInfo
import nl.selvalia.selvalia_extensions.logd

object Analytics {
    fun logFestivalInfoItemVisited(context: Context, festivalInfo: FestivalInfo, festival: Festival) {
        logd("Festival ${festival.id} info item ${festivalInfo.id} (${festivalInfo.title}) visited")
    }
}
