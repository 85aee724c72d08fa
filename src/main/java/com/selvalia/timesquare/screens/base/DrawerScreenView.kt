package com.selvalia.timesquare.screens.base

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.drawerlayout.widget.DrawerLayout
import com.selvalia.timesquare.activities.MainActivity
import com.selvalia.timesquare.screens.dashboard.AppInfoPageScreen
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.support.v4._DrawerLayout

/**
 * A screen view with the side menu: the content goes in contentView, the menu slides in from the
 * start and its items go to DrawerItemSelectedHandler.
 */
open class DrawerScreenView(context: Context) : FrameLayout(context) {

    val drawerLayout = _DrawerLayout(context)
    val drawerView = DrawerView(context)
    val contentView = FrameLayout(context)

    init {
        drawerLayout.addView(contentView, DrawerLayout.LayoutParams(matchParent, matchParent))
        drawerLayout.addView(drawerView, DrawerLayout.LayoutParams(context.dip(280), matchParent, Gravity.START))
        addView(drawerLayout, LayoutParams(matchParent, matchParent))
        drawerView.onItemSelected = DrawerItemSelectedHandler(drawerLayout, this)
    }

    fun openDrawer() = drawerLayout.openDrawer(drawerView)

    /** Shows the app's info page with this title, over the current screen. */
    fun openAppInfoPage(title: String) {
        (context as? MainActivity)?.navigator?.navigateTo(AppInfoPageScreen(title))
    }
}
