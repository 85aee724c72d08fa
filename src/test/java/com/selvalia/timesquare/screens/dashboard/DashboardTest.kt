/*
 * Checks the dashboard, with the terms accepted before each test: its festival list, opening a
 * festival, and every side menu entry. Results are read from the texts on screen, the names in the
 * back stack, the navigator's current screen and the next activity the app started.
 */
package com.selvalia.timesquare.screens.dashboard

import com.selvalia.timesquare.extensions.setTermsAccepted
import com.selvalia.timesquare.host.AppHost
import com.selvalia.timesquare.host.AppRunner
import com.selvalia.timesquare.screens.base.DrawerView
import com.selvalia.timesquare.screens.festival.tabbar.FestivalAppScreen
import nl.selvalia.selvalia_extensions.sharedPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppRunner::class)
class DashboardTest {

    @Before
    fun acceptTerms() = RuntimeEnvironment.getApplication().sharedPreferences().setTermsAccepted(true)

    @Test
    fun dashboardListsTheFestivalsAndOpensOne() {
        AppHost.launch()
        // The list loads after launch, so the first title is awaited before the second is checked;
        // tapping the first title opens festival 2.
        AppHost.waitUntil { "Selvalia Winter Nights" in AppHost.texts() }
        assertTrue("Selvalia Summer Festival" in AppHost.texts())
        AppHost.tap("Selvalia Winter Nights")
        assertEquals(2L, (AppHost.activity.navigator.currentScreen() as FestivalAppScreen).festivalId)
        AppHost.waitUntil { "About" in AppHost.texts() }
    }

    @Test
    fun sideMenuItemsReachTheirTargets() {
        AppHost.launch()
        val navigator = AppHost.activity.navigator
        val dashboard = navigator.currentScreen() as DashboardScreen

        // Each menu entry is opened from the dashboard and closed with back before the next one is
        // tried.
        AppHost.tap("Open menu")
        AppHost.tap("Our story")
        AppHost.waitUntil { AppHost.shows("TimeSquare started as a guide") }
        AppHost.back()
        AppHost.tap("Contact")
        AppHost.waitUntil { AppHost.shows("Mail us at hello@example.org.") }
        AppHost.back()
        AppHost.tap("Terms")
        // Terms pushes its text page over the dashboard instead of replacing it.
        assertEquals(listOf("DashboardScreen", "TermsTextPageScreen"), AppHost.backStack())
        AppHost.back()
        AppHost.tap("Rate the app")
        assertEquals("https://play.google.com/store/apps/details?id=com.selvalia.timesquare", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)

        // Dashboard closes the menu and keeps the dashboard that shows; over another screen it replaces that one.
        AppHost.tap("Dashboard")
        // assertSame shows that the dashboard already showing is kept and no new one is made.
        assertSame(dashboard, navigator.currentScreen())
        assertFalse(dashboard.view.drawerLayout.isDrawerOpen(dashboard.view.drawerView))
        navigator.navigateTo(AppInfoPageScreen("Contact"))
        // Here the drawer of the first dashboard is used with the contact page on top, which
        // replaces that page with a new dashboard and leaves two in the stack.
        dashboard.view.drawerView.onItemSelected(DrawerView.DrawerItem.DASHBOARD)
        assertEquals(listOf("DashboardScreen", "DashboardScreen"), AppHost.backStack())
        assertNotSame(dashboard, navigator.currentScreen())
    }
}
