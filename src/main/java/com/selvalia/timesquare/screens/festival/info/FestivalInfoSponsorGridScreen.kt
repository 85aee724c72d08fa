/*
 * Shows the sponsors of one stored info item as a two-column grid of logos inside the shared info
 * list view. When the view is created, it reads the item from Realm by festival id and item id and
 * sets the toolbar title. It then parses the item's sponsorsJson array and adds one image cell per
 * sponsor object. A logo with a non-blank url opens that url through a web intent; a logo without
 * one does nothing when tapped.
 */
package com.selvalia.timesquare.screens.festival.info

import android.widget.GridLayout
import android.widget.ImageView
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.fallback
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.models.realm.festival.FestivalInfo
import com.selvalia.timesquare.screens.base.BaseScreen
import com.squareup.picasso.Picasso
import nl.selvalia.selvalia_extensions.drawable
import nl.selvalia.selvalia_extensions.forEachJsonObj
import nl.selvalia.selvalia_extensions.startActivityIfFound
import nl.selvalia.selvalia_extensions.string
import nl.selvalia.selvalia_extensions.webIntent
import org.jetbrains.anko.dip
import org.json.JSONArray

/**
 * The sponsors of an info item, two logos a row; a logo opens the sponsor's link. A tab bar screen
 * has no back button.
 */
class FestivalInfoSponsorGridScreen(
    private val festivalInfoId: Long,
    private val festival: Festival,
    private val isTabBarScreen: Boolean,
) : BaseScreen<FestivalInfoListScreenView>() {

    override fun createView() = FestivalInfoListScreenView(context)

    override fun viewCreated() {
        super.viewCreated()

        val realm = defaultRealm()
        val festivalInfo = realm.where(FestivalInfo::class.java)
            .equalTo("festivalId", festival.id)
            .equalTo("id", festivalInfoId)
            .findFirst()
        realm.close()

        // When no stored item matches, the title is empty here and the sponsor list below is empty
        // too.
        setupToolbar(true, festivalInfo?.title ?: "")
        if (!isTabBarScreen) view.toolbar.navigationIcon = context.drawable(R.drawable.ic_back)
        view.backgroundImageView.festival = festival

        val grid = GridLayout(context).apply { columnCount = 2 }
        // A null sponsorsJson, whether from a missing item or a missing field, is read as an empty
        // array, so no logos are added and no parse error is thrown.
        JSONArray(festivalInfo?.sponsorsJson ?: "[]").forEachJsonObj { sponsor ->
            val url = sponsor.string("url", "")
            grid.addView(ImageView(context).apply {
                contentDescription = sponsor.string("name", "")
                // A blank imageUrl is turned into null, so an empty path never reaches Picasso,
                // and placeholder_image is passed through fallback.
                Picasso.get().load(sponsor.string("imageUrl", "").takeIf { it.isNotBlank() }).fallback(R.drawable.placeholder_image).into(this)
                if (url.isNotBlank()) setOnClickListener { context.startActivityIfFound(webIntent(url)) }
            }, GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f)).apply {
                width = 0
                height = context.dip(120)
            })
        }
        view.showContent(grid)
    }
}
