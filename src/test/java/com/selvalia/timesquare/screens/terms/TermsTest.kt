package com.selvalia.timesquare.screens.terms

import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.getAppUser
import com.selvalia.timesquare.extensions.hasAcceptedTerms
import com.selvalia.timesquare.host.AppHost
import com.selvalia.timesquare.host.AppRunner
import nl.selvalia.selvalia_extensions.sharedPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket
import java.net.URI

@RunWith(AppRunner::class)
class TermsTest {

    private val preferences = RuntimeEnvironment.getApplication().sharedPreferences()

    @Test
    fun acceptedTermsAreSentAndLeadOnToTheDashboard() {
        AppHost.launch()
        // The whole screen is one Compose root, so texts() gives a single joined entry.
        assertTrue(AppHost.texts().single().endsWith("Continue (disabled)"))
        AppHost.tap("[ ]")
        // "[ ]" taps the unticked box and "[x]" unticks it again, so Continue must be disabled
        // once more.
        AppHost.tap("[x]")
        assertTrue(AppHost.texts().single().endsWith("Continue (disabled)"))
        AppHost.tap("[ ]")
        AppHost.tap("Continue")
        AppHost.waitUntil { AppHost.backStack() == listOf("DashboardScreen") }
        assertEquals(true, AppHost.server.acceptedTerms[preferences.getAppUser()])
        assertTrue(hasAcceptedTerms(preferences))
    }

    @Test
    fun failedSubmitRetriesOrContinuesWithTheLocalChoice() {
        AppHost.launch()
        AppHost.tap("[ ]")
        AppHost.stopServer()
        AppHost.tap("Continue")
        AppHost.waitUntil { AppHost.dialog != null }
        // The user cannot dismiss it and must choose Retry or Cancel.
        assertFalse(shadowOf(AppHost.dialog).isCancelable)
        val dialog = AppHost.dialog

        AppHost.tap("Retry")
        // The server is still down, so Retry must bring up a new dialog. The identity check keeps
        // the old one from counting.
        AppHost.waitUntil { AppHost.dialog.let { it != null && it !== dialog } }
        assertEquals(listOf("TermsScreen"), AppHost.backStack())

        AppHost.tap("Cancel")
        assertEquals(listOf("DashboardScreen"), AppHost.backStack())
        // Cancel goes on with the local choice, which is still saved.
        assertTrue(hasAcceptedTerms(preferences))
    }

    @Test
    fun termsLinkShowsTheTermsOfTheServer() {
        AppHost.launch()
        AppHost.tap("terms and conditions")
        AppHost.waitUntil { AppHost.shows("By using TimeSquare you agree to these terms.") }
        assertEquals(listOf("TermsScreen", "TermsTextPageScreen"), AppHost.backStack())
        assertTrue("Terms and conditions" in AppHost.texts())
        assertTrue("GET v1/terms?appKey=timesquare" in AppHost.server.requests)
    }

    @Test
    fun failedTextPageRetriesOrGoesBack() {
        AppHost.launch()
        AppHost.stopServer()
        AppHost.tap("terms and conditions")
        AppHost.waitUntil { AppHost.dialog != null }
        // Restarting before Retry lets the retried request succeed.
        AppHost.startServer()
        AppHost.tap("Retry")
        AppHost.waitUntil { AppHost.shows("By using TimeSquare you agree to these terms.") }

        AppHost.back()
        AppHost.stopServer()
        AppHost.tap("terms and conditions")
        AppHost.waitUntil { AppHost.dialog != null }
        AppHost.tap("Cancel")
        assertEquals(listOf("TermsScreen"), AppHost.backStack())

        // Left while its request hangs: the failure that comes later shows nothing
        ServerSocket(URI(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).port).use {
            AppHost.tap("terms and conditions")
            AppHost.back()
        }
        AppHost.settle()
        // settle() lets the late failure arrive, and it must neither show a dialog nor move the
        // back stack.
        assertNull(AppHost.dialog)
        assertEquals(listOf("TermsScreen"), AppHost.backStack())
    }
}
