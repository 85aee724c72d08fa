package com.selvalia.timesquare.screens.festival.info

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.widget.Toolbar
import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.FestivalBackgroundView
import com.selvalia.timesquare.extensions.addListRow
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.encryptedSharedPreferences
import com.selvalia.timesquare.extensions.getDelegatesAccessToken
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.models.realm.festival.FestivalInfo
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.base.ToolbarScreenView
import com.selvalia.timesquare.screens.festival.delegates.login.activation.FestivalDelegatesAccountActivationScreen
import com.selvalia.timesquare.screens.festival.delegates.tabbar.FestivalDelegatesTabBarScreen
import com.selvalia.timesquare.screens.festival.map.FestivalMapScreen
import com.selvalia.timesquare.utils.GlobalContext
import nl.galdelor.viewnavigation.Navigator
import nl.galdelor.viewnavigation.Screen
import nl.selvalia.selvalia_extensions.drawable
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent

/**
 * A list of info items by title under the toolbar; both the festival app and an item's children
 * are shown in it.
 */
class FestivalInfoListScreenView(context: Context) : FrameLayout(context), ToolbarScreenView {

    override val toolbar = Toolbar(context).apply { setTitleTextColor(Color.WHITE) }
    val backgroundImageView = FestivalBackgroundView(context)
    private val listLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(0, context.dip(56), 0, 0)
    }

    init {
        addView(backgroundImageView, LayoutParams(matchParent, matchParent))
        addView(ScrollView(context).apply { addView(listLayout) }, LayoutParams(matchParent, matchParent))
        addView(toolbar, LayoutParams(matchParent, context.dip(56)))
    }

    fun showContent(content: View) {
        listLayout.removeAllViews()
        listLayout.addView(content)
    }

    fun showItems(items: List<FestivalInfo>, onItemClicked: (FestivalInfo) -> Unit) {
        listLayout.removeAllViews()
        items.forEach { item -> listLayout.addListRow(item.title) { onItemClicked(item) } }
    }
}

/**
 * The screen an info item opens, by its type; null for a type that has no screen here, or a detail
 * type without a valid id.
 */
fun festivalInfoScreen(festivalInfo: FestivalInfo, festival: Festival): Screen<*>? = when {
    festivalInfo.typeIsFullscreen() || festivalInfo.typeIsLocation() || festivalInfo.typeIsText() || festivalInfo.typeIsTextImage() ->
        if (festivalInfo.id > 0) FestivalInfoDetailScreen(festivalInfo.id, festival) else null
    festivalInfo.typeIsMap() -> FestivalMapScreen(festival)
    festivalInfo.typeIsSponsorGrid() -> FestivalInfoSponsorGridScreen(festivalInfo.id, festival, false)
    festivalInfo.typeIsDelegates() ->
        if (GlobalContext.context.encryptedSharedPreferences().getDelegatesAccessToken(festival) != null) FestivalDelegatesTabBarScreen(festival)
        else FestivalDelegatesAccountActivationScreen(festival)
    festivalInfo.typeIsList() -> FestivalInfoListScreen(festivalInfo, festival)
    else -> null
}

fun Navigator.openFestivalInfo(festivalInfo: FestivalInfo, festival: Festival) {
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

        val realm = defaultRealm()
        val children = realm.where(FestivalInfo::class.java)
            .equalTo("festivalId", festival.id)
            .equalTo("parentId", topLevelInfo.id)
            .sort("sortOrder")
            .findAll()
        realm.close()

        view.showItems(children) { navigator.openFestivalInfo(it, festival) }
    }
}
