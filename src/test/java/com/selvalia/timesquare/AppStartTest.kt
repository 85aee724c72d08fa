/*
 * Checks how the app starts: its initialisers, the recovery of encrypted preferences, the choice
 * of first screen from terms, extras, notifications and links, the push token, reloads on return
 * to the foreground, and the update check. Each test launches the activity through AppHost and
 * then reads the result from several places: the navigator, the fake server's recorded requests
 * and data, the shared preferences and the default Realm. A test that expects a screen past the
 * terms calls acceptTerms first, because without it the first screen is TermsScreen.
 */
package com.selvalia.timesquare

import android.content.Intent
import android.net.Uri
import com.google.firebase.messaging.FirebaseMessaging
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.encryptedSharedPreferences
import com.selvalia.timesquare.extensions.getAppUser
import com.selvalia.timesquare.extensions.isAppUserRegistered
import com.selvalia.timesquare.extensions.setTermsAccepted
import com.selvalia.timesquare.host.AppHost
import com.selvalia.timesquare.host.AppRunner
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.screens.dashboard.DashboardScreen
import com.selvalia.timesquare.screens.festival.tabbar.FestivalAppScreen
import com.selvalia.timesquare.screens.terms.TermsScreen
import com.selvalia.timesquare.utils.GlobalContext
import nl.selvalia.selvalia_extensions.sharedPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.InvocationTargetException

@RunWith(AppRunner::class)
class AppStartTest {

    private val app = RuntimeEnvironment.getApplication() as TSApplication
    /**
     * This is a getter, not a stored value, so each use reads the app user as it is stored at that
     * moment, including after registration has run.
     */
    private val user get() = app.sharedPreferences().getAppUser()

    private fun acceptTerms() = app.sharedPreferences().setTermsAccepted(true)

    /**
     * It counts exact matches only, so a request with a query string or a longer path is not
     * counted.
     */
    private fun requests(request: String) = AppHost.server.requests.count { it == request }

    @Test
    fun applicationRunsEveryInitialiserAndRegistersTheInstall() {
        // Each step touches one initialiser: the global context, the default Realm, a write and
        // read through encrypted preferences, and the install registration. The registration
        // finishes later, so it is awaited before the server's record of the user is checked.
        assertEquals(app, GlobalContext.context)
        defaultRealm().close()
        app.encryptedSharedPreferences().edit().putString("k", "v").commit()
        assertEquals("v", app.encryptedSharedPreferences().getString("k", null))
        AppHost.waitUntil { app.sharedPreferences().isAppUserRegistered() }
        assertEquals("Android", AppHost.server.appUsers.getValue(user).getString("PhoneType"))
    }

    @Test
    fun encryptedPreferencesAreMadeAgainOnceAfterAFailure() {
        // Reflection reaches the private attempt counter and the recovery method, so renaming
        // either one breaks this test at lookup.
        val attempts = TSApplication::class.java.getDeclaredField("makingEncryptedSharedPrefAttempts").apply { isAccessible = true }
        val recover = TSApplication::class.java.getDeclaredMethod("recoverEncryptedSharedPreferencesIfNeeded").apply { isAccessible = true }
        // Writes a value that is not a keyset under the keyset entry of the file behind the
        // encrypted preferences, so opening them fails.
        val corrupt = { app.getSharedPreferences("encrypted_preferences", 0).edit().putString("__androidx_security_crypto_encrypted_prefs_key_keyset__", "broken").commit() }

        corrupt()
        // With the counter at zero, one recovery is allowed, and the read after it must not throw.
        attempts.setInt(app, 0)
        recover.invoke(app)
        app.encryptedSharedPreferences()

        // The counter is never reset, so after the start a failure is rethrown.
        corrupt()
        // The second corruption finds the attempt already used, so the failure surfaces, wrapped
        // by reflection in InvocationTargetException.
        assertThrows(InvocationTargetException::class.java) { recover.invoke(app) }
    }

    @Test
    fun firstScreenFollowsTheTermsTheExtrasAndTheHomeFestival() {
        // The four launches trace the order of choice. Without accepted terms the terms screen
        // shows. With accepted terms the dashboard shows. A festival_id extra opens that festival
        // with the deeplink flag. A stored home festival opens when no extra is given.
        assertTrue(AppHost.launch().get().navigator.currentScreen() is TermsScreen)

        acceptTerms()
        assertTrue(AppHost.launch().get().navigator.currentScreen() is DashboardScreen)

        val fromExtra = AppHost.launch(Intent().putExtra("festival_id", 2L).putExtra("deeplink", true)).get().navigator.currentScreen() as FestivalAppScreen
        assertEquals(2L, fromExtra.festivalId)
        assertTrue(fromExtra.isDeeplink)

        val realm = defaultRealm()
        // The festival with id 1 is marked as home and stored before the last launch, so that
        // launch, which has no extras, opens festival 1 instead of the dashboard.
        realm.executeTransaction { it.copyToRealmOrUpdate(Festival().apply { id = 1; title = "Home"; isHome = true }) }
        realm.close()
        assertEquals(1L, (AppHost.launch().get().navigator.currentScreen() as FestivalAppScreen).festivalId)
    }

    @Test
    fun notificationRouteBecomesTheRootOnce() {
        acceptTerms()
        // The objectId arrives as the string "2" and ends up as festival id 2L on the only screen
        // in the back stack.
        val controller = AppHost.launch(Intent().putExtra("notificationType", "Festival").putExtra("objectId", "2"))
        val navigator = controller.get().navigator
        val screen = navigator.backStack.single() as FestivalAppScreen
        assertEquals(2L, screen.festivalId)
        assertTrue(screen.openedFromNotification)

        navigator.navigateTo(DashboardScreen())
        // Pausing and resuming must not apply the notification route again, so the dashboard
        // pushed on top stays current.
        controller.pause().resume()
        assertTrue(navigator.currentScreen() is DashboardScreen)
    }

    @Test
    fun pushTokenIsSentAtTheStart() {
        AppHost.launch()
        // The token is sent after launch, so the test waits until the server holds an entry for
        // the registered user and then compares it with the messaging token.
        AppHost.waitUntil { user in AppHost.server.pushTokens }
        assertEquals(FirebaseMessaging.getInstance().token.result, AppHost.server.pushTokens[user])
    }

    @Test
    fun comingBackToTheForegroundReloadsTheFestival() {
        acceptTerms()
        val controller = AppHost.launch(Intent().putExtra("festival_id", 1L))
        // Launch fetches festival 1's info exactly once; after the app goes to the background and
        // comes back, a second fetch is awaited.
        assertEquals(1, requests("GET v1/festival/1/info"))

        AppHost.background(controller)
        controller.restart().resume()
        AppHost.waitUntil { requests("GET v1/festival/1/info") == 2 }
    }

    @Test
    fun updateDialogShowsWhileAnUpdateIsAvailable() {
        // The check request sends buildVersionAndroid=122 and the server answers with a latest
        // version of 130, so an update is offered. With no minimum version set, the dialog can be
        // cancelled.
        AppHost.server.data.getJSONObject("appStatus").put("latestVersionCode", 130)
        val controller = AppHost.launch()
        AppHost.waitUntil { AppHost.dialog != null }
        assertTrue(app.isUpdateAvailable)
        assertTrue(shadowOf(AppHost.dialog).isCancelable)
        assertTrue("A new version of TimeSquare is available." in AppHost.texts())

        // While the dialog shows, coming back asks nothing.
        AppHost.background(controller)
        controller.restart().resume()
        AppHost.settle()
        // Only one status request has been made even after the return to the foreground, because
        // the dialog was still showing.
        assertEquals(1, AppHost.server.requests.count { it.startsWith("GET v1/appstatus?buildVersionAndroid=122") })

        AppHost.tap("Update")
        assertEquals("https://play.google.com/store/apps/details?id=com.selvalia.timesquare", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun forcedUpdateCantBeDismissedAndAFailedCheckShowsNothing() {
        // The served minimum of 125 is above the sent 122, so the update is forced and its dialog
        // is not cancelable.
        AppHost.server.data.getJSONObject("appStatus").put("latestVersionCode", 130).put("minimumVersionCode", 125)
        AppHost.launch()
        AppHost.waitUntil { AppHost.dialog != null }
        assertFalse(shadowOf(AppHost.dialog).isCancelable)
        AppHost.dialog!!.dismiss()

        AppHost.stopServer()
        // The "none" marker separates a callback that delivered null from a callback that never
        // ran.
        var status: Any? = "none"
        app.getAppStatus { status = it }
        AppHost.waitUntil { status != "none" }
        // With the server stopped, the callback receives null and no dialog appears.
        assertNull(status)
        assertNull(AppHost.dialog)
    }

    @Test
    fun branchLinkOpensItsFestivalAndErrorsReachTheCallback() {
        acceptTerms()
        // A link with type=festival and id=2 opens festival 2 as the only root, marked as a
        // deeplink.
        val activity = AppHost.launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://timesquare.app.link/x?type=festival&id=2"))).get()
        val screen = activity.navigator.backStack.single() as FestivalAppScreen
        assertEquals(2L, screen.festivalId)
        assertTrue(screen.isDeeplink)

        // A second init of the started session is an error; a reInit isn't, and the used link is not resolved again.
        BranchHelper.isInited = false
        // Each entry pairs the params and the error delivered by one initSession call. The first
        // holds error code -118 and a message, and the second has no error and reports the link as
        // not clicked.
        val answers = mutableListOf<Pair<BranchHelper.ReferringParams?, BranchHelper.BranchError?>>()
        repeat(2) {
            BranchHelper.initSession(activity, activity.intent) { params, error -> answers += params to error }
            AppHost.settle()
        }
        assertEquals(-118, answers[0].second!!.getErrorCode())
        assertNotNull(answers[0].second!!.getMessage())
        assertNull(answers[1].second)
        assertFalse(answers[1].first!!.clickedBranchLink)
    }
}
