package com.selvalia.timesquare.screens.dashboard

import android.content.Context
import android.graphics.Color
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.widget.Toolbar
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.addListRow
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.networking.requests.ItemRequest
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.base.DrawerScreenView
import com.selvalia.timesquare.screens.base.ToolbarScreenView
import com.selvalia.timesquare.screens.festival.tabbar.FestivalAppScreen
import com.selvalia.timesquare.utils.DesignManager
import nl.selvalia.selvalia_extensions.arrayNull
import nl.selvalia.selvalia_extensions.forEachJsonObj
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.json.JSONException

/**
 * The festivals by title, under a toolbar whose menu button opens the side menu.
 */
class DashboardScreenView(context: Context) : DrawerScreenView(context), ToolbarScreenView {

    override val toolbar = Toolbar(context).apply {
        setTitle(R.string.app_name)
        setTitleTextColor(Color.WHITE)
        setNavigationIcon(android.R.drawable.ic_menu_sort_by_size)
        navigationContentDescription = context.getString(R.string.side_menu_open)
        setNavigationOnClickListener { openDrawer() }
    }
    private val listLayout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    init {
        contentView.setBackgroundColor(DesignManager.shared.getFestivalDesignManager(0L).backgroundColor)
        contentView.addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar, LinearLayout.LayoutParams(matchParent, context.dip(56)))
            addView(ScrollView(context).apply { addView(listLayout) })
        })
    }

    fun showFestivals(festivals: List<Festival>, onFestivalClicked: (Festival) -> Unit) {
        listLayout.removeAllViews()
        festivals.forEach { festival -> listLayout.addListRow(festival.title) { onFestivalClicked(festival) } }
    }
}

/**
 * The main app's start without a home festival: the stored festivals at once, then those of the
 * server, stored for next time.
 */
class DashboardScreen : BaseScreen<DashboardScreenView>() {

    private var request: ItemRequest? = null

    override fun createView() = DashboardScreenView(context)

    override fun viewCreated() {
        super.viewCreated()

        showStoredFestivals()
        request = ItemRequest(
            responseCall = { api.getFestivals(lastModified("v1/festivallist")) },
            responseListener = { json ->
                val festivals = mutableListOf<Festival>()
                json.arrayNull("festivals")?.forEachJsonObj {
                    try {
                        festivals.add(Festival().parse(it))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                val realm = defaultRealm()
                realm.executeTransaction { it.copyToRealmOrUpdate(festivals) }
                realm.close()
                showStoredFestivals()
            },
            // A failed or unmodified answer leaves the stored festivals showing.
            responseError = {}
        )
    }

    private fun showStoredFestivals() {
        val realm = defaultRealm()
        val festivals = realm.where(Festival::class.java).sort("title").findAll()
        realm.close()
        view.showFestivals(festivals) { navigator.navigateTo(FestivalAppScreen(it.id)) }
    }

    override fun onDestroy() {
        request?.cancelRequest()
        super.onDestroy()
    }
}
