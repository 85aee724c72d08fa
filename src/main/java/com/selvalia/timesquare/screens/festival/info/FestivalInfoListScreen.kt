/*
 * Maps an info item's type to the screen that shows it. A list item's children are shown as rows
 * that open through the same mapping. Because a child of type list opens another
 * FestivalInfoListScreen, nested lists go as deep as the stored data does. openFestivalInfo
 * ignores items that map to no screen.
 */
package com.selvalia.timesquare.screens.festival.info

import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.encryptedSharedPreferences
import com.selvalia.timesquare.extensions.getDelegatesAccessToken
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.models.realm.festival.FestivalInfo
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.festival.delegates.login.activation.FestivalDelegatesAccountActivationScreen
import com.selvalia.timesquare.screens.festival.delegates.tabbar.FestivalDelegatesTabBarScreen
import com.selvalia.timesquare.screens.festival.map.FestivalMapScreen
import com.selvalia.timesquare.utils.GlobalContext
import nl.galdelor.viewnavigation.Navigator
import nl.galdelor.viewnavigation.Screen
import nl.selvalia.selvalia_extensions.drawable

/**
 * The screen an info item opens, by its type; null for a type that has no screen here, or a detail
 * type without a valid id.
 */
fun festivalInfoScreen(festivalInfo: FestivalInfo, festival: Festival): Screen<*>? = when {
    // The branches are checked in order and the first matching type wins. Detail types with an id
    // of 0 or less map to null, so tapping them does nothing.
    festivalInfo.typeIsFullscreen() || festivalInfo.typeIsLocation() || festivalInfo.typeIsText() || festivalInfo.typeIsTextImage() ->
        if (festivalInfo.id > 0) FestivalInfoDetailScreen(festivalInfo.id, festival) else null
    festivalInfo.typeIsMap() -> FestivalMapScreen(festival)
    festivalInfo.typeIsSponsorGrid() -> FestivalInfoSponsorGridScreen(festivalInfo.id, festival, false)
    // Delegates open the list when a token is stored for the festival. Otherwise they open the
    // activation screen, which stores a token once the server accepts the code.
    festivalInfo.typeIsDelegates() ->
        if (GlobalContext.context.encryptedSharedPreferences().getDelegatesAccessToken(festival) != null) FestivalDelegatesTabBarScreen(festival)
        else FestivalDelegatesAccountActivationScreen(festival)
    festivalInfo.typeIsList() -> FestivalInfoListScreen(festivalInfo, festival)
    else -> null
}

fun Navigator.openFestivalInfo(festivalInfo: FestivalInfo, festival: Festival) {
    // Null means there is no screen for the item, and the call just returns.
    festivalInfoScreen(festivalInfo, festival)?.let { navigateTo(it) }
}

/**
 * The children of a list item, in their sort order.
 */
class FestivalInfoListScreen(
    private val topLevelInfo: FestivalInfo,
    private val festival: Festival,
) : BaseScreen<FestivalInfoListScreenView>() {

    override fun createView() = FestivalInfoListScreenView(context)

    override fun viewCreated() {
        super.viewCreated()

        setupToolbar(true, topLevelInfo.title)
        view.toolbar.navigationIcon = context.drawable(R.drawable.ic_back)
        view.backgroundImageView.festival = festival

        // Selects the children of this item in this festival only, by parentId, sorted by
        // sortOrder ascending, which is Realm's default direction.
        val realm = defaultRealm()
        val children = realm.where(FestivalInfo::class.java)
            .equalTo("festivalId", festival.id)
            .equalTo("parentId", topLevelInfo.id)
            .sort("sortOrder")
            .findAll()
        realm.close()

        // Each tap goes back through openFestivalInfo, so a child's type picks its screen the same
        // way a top-level item's does.
        view.showItems(children) { navigator.openFestivalInfo(it, festival) }
    }
}
