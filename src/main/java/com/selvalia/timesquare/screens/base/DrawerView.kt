/*
 * Builds the side menu as a vertical list of text rows, one per DrawerItem in declaration order; a
 * tap forwards the item to onItemSelected, which the owner sets after construction.
 */
package com.selvalia.timesquare.screens.base

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.selvalia.timesquare.R
import com.selvalia.timesquare.utils.DesignManager
import org.jetbrains.anko.dip

/**
 * The side menu: one row per item, each handed to onItemSelected when tapped.
 */
class DrawerView(context: Context) : LinearLayout(context) {

    /**
     * The declaration order is the order of the menu rows; each entry holds the string resource of
     * its label.
     */
    enum class DrawerItem(val titleId: Int) {
        DASHBOARD(R.string.side_menu_dashboard),
        OUR_STORY(R.string.side_menu_our_story),
        CONTACT(R.string.side_menu_contact),
        TERMS(R.string.side_menu_terms),
        RATE(R.string.side_menu_rate)
    }

    var onItemSelected: (DrawerItem) -> Unit = {}

    init {
        orientation = VERTICAL
        // Festival id 0 gives the app's own colours, since the menu belongs to no festival.
        setBackgroundColor(DesignManager.shared.getFestivalDesignManager(0L).backgroundColor)
        setPadding(0, context.dip(48), 0, 0)
        DrawerItem.values().forEach { item ->
            addView(TextView(context).apply {
                setText(item.titleId)
                setTextColor(Color.WHITE)
                textSize = 18f
                gravity = Gravity.CENTER_VERTICAL
                setPadding(context.dip(24), context.dip(14), context.dip(24), context.dip(14))
                // Reads onItemSelected at tap time, so a handler assigned after init still gets
                // the tap.
                setOnClickListener { onItemSelected(item) }
            })
        }
    }
}
