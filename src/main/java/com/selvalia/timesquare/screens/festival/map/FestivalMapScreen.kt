/*
 * Reuses the info list view to show a map under a toolbar that has the festival's title, the
 * festival background and a back icon, which is always set.
 */
package com.selvalia.timesquare.screens.festival.map

import com.mapbox.mapboxsdk.maps.MapView
import com.selvalia.timesquare.R
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.festival.info.FestivalInfoListScreenView
import nl.selvalia.selvalia_extensions.drawable
import org.jetbrains.anko.dip

/**
 * The festival's map under a toolbar with the festival's title.
 */
class FestivalMapScreen(private val festival: Festival) : BaseScreen<FestivalInfoListScreenView>() {

    override fun createView() = FestivalInfoListScreenView(context)

    override fun viewCreated() {
        super.viewCreated()

        setupToolbar(true, festival.title)
        view.toolbar.navigationIcon = context.drawable(R.drawable.ic_back)
        view.backgroundImageView.festival = festival
        // The map is placed in the list inside a ScrollView, and minimumHeight keeps it at least
        // 480dp tall there.
        view.showContent(MapView(context).apply { minimumHeight = context.dip(480) })
    }
}
