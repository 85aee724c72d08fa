/*
 * Builds the dashboard's layout inside the drawer view's content: a fixed 56dp toolbar above a
 * scrolling column of festival rows. The screen fills the rows through showFestivals, and each
 * call replaces the rows already shown.
 */
package com.selvalia.timesquare.screens.dashboard

import android.content.Context
import android.graphics.Color
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.widget.Toolbar
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.addListRow
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.screens.base.DrawerScreenView
import com.selvalia.timesquare.screens.base.ToolbarScreenView
import com.selvalia.timesquare.utils.DesignManager
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent

/**
 * The festivals by title, under a toolbar whose menu button opens the side menu.
 */
class DashboardScreenView(context: Context) : DrawerScreenView(context), ToolbarScreenView {

    override val toolbar = Toolbar(context).apply {
        setTitle(R.string.app_name)
        setTitleTextColor(Color.WHITE)
        setNavigationIcon(android.R.drawable.ic_menu_sort_by_size)
        // Gives the icon-only menu button a spoken label for accessibility services.
        navigationContentDescription = context.getString(R.string.side_menu_open)
        setNavigationOnClickListener { openDrawer() }
    }
    private val listLayout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    init {
        contentView.setBackgroundColor(DesignManager.shared.getFestivalDesignManager(0L).backgroundColor)
        contentView.addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar, LinearLayout.LayoutParams(matchParent, context.dip(56)))
            // Only the rows scroll, and the toolbar stays in place above them.
            addView(ScrollView(context).apply { addView(listLayout) })
        })
    }

    fun showFestivals(festivals: List<Festival>, onFestivalClicked: (Festival) -> Unit) {
        // Clearing first stops repeated calls from stacking rows. A stored list of 3 followed by a
        // server list of 4 leaves 4 rows, not 7.
        listLayout.removeAllViews()
        // Each row's click lambda captures its own festival, so the callback gets the festival
        // that was tapped.
        festivals.forEach { festival -> listLayout.addListRow(festival.title) { onFestivalClicked(festival) } }
    }
}
