/*
 * Maps a tapped drawer entry to an action: navigating through the MainActivity navigator, opening
 * an info page, or launching the store listing.
 */
package com.selvalia.timesquare.screens.base

import com.selvalia.timesquare.R
import com.selvalia.timesquare.activities.MainActivity
import com.selvalia.timesquare.screens.dashboard.DashboardScreen
import com.selvalia.timesquare.screens.terms.textpage.TermsTextPageScreen
import nl.selvalia.selvalia_extensions.startActivityIfFound
import nl.selvalia.selvalia_extensions.webIntent
import org.jetbrains.anko.support.v4._DrawerLayout

/**
 * Implements the function type directly, so an instance can be passed wherever a (DrawerItem) ->
 * Unit callback is expected.
 */
internal class DrawerItemSelectedHandler(
        private val drawerLayout: _DrawerLayout,
        private val drawerScreenView: DrawerScreenView,
) : (DrawerView.DrawerItem) -> Unit {
    override fun invoke(it: DrawerView.DrawerItem) {
        // Entries not matched below fall through to the empty else branch and do nothing.
        when (it) {
            DrawerView.DrawerItem.DASHBOARD -> {
                // Because of the safe cast, no navigation happens if the layout's context is not a
                // MainActivity.
                val currentScreen = (drawerLayout.context as? MainActivity)?.navigator?.currentScreen()
                // Replacing only when the dashboard is not already showing avoids rebuilding it.
                if (currentScreen !is DashboardScreen) {
                    (drawerLayout.context as? MainActivity)?.navigator?.replaceCurrentScreen(DashboardScreen())
                }
                // Only this branch closes the drawer itself. It uses drawerScreenView's layout
                // rather than the drawerLayout field.
                drawerScreenView.drawerLayout.closeDrawer(drawerScreenView.drawerView)
            }
            DrawerView.DrawerItem.OUR_STORY -> drawerScreenView.openAppInfoPage(drawerLayout.context.getString(R.string.side_menu_our_story))
            DrawerView.DrawerItem.CONTACT -> drawerScreenView.openAppInfoPage(drawerLayout.context.getString(R.string.side_menu_contact))
            DrawerView.DrawerItem.TERMS -> (drawerLayout.context as? MainActivity)?.navigator?.navigateTo(TermsTextPageScreen())
            DrawerView.DrawerItem.RATE -> drawerLayout.context.startActivityIfFound(webIntent("https://play.google.com/store/apps/details?id=com.selvalia.timesquare"))
            else -> {
            }
        }
    }
}
