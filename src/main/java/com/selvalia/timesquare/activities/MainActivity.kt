/*
 * Hosts the app's screen navigation in one activity. It builds a full-size screen container and
 * picks the root screen from intent extras or stored home data, wrapping it in a terms screen
 * until the terms are accepted. Later lifecycle steps can replace that root: on start, a Branch
 * festival link does so, and on the first resume, a festival notification does. While alive, the
 * activity registers itself on the application object and marks the audio player as bound, and it
 * undoes both in onDestroy.
 */
package com.selvalia.timesquare.activities

import android.content.res.Configuration
import android.os.Bundle
import android.view.View

import com.selvalia.timesquare.BranchHelper
import com.selvalia.timesquare.customviews.InsetsScreenContainer
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.extensions.tsApplication
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.getHomeFestivalId
import com.selvalia.timesquare.extensions.getHomeVenueId
import com.selvalia.timesquare.extensions.getHomeArtistId
import com.selvalia.timesquare.extensions.isMainTimeSquareApp
import com.selvalia.timesquare.extensions.hasAcceptedTerms
import com.selvalia.timesquare.extensions.getSeparateAppFestivalId
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.dashboard.DashboardScreen
import com.selvalia.timesquare.screens.festival.tabbar.FestivalAppScreen
import com.selvalia.timesquare.screens.terms.TermsScreen
import com.selvalia.timesquare.utils.AudioPlayer

import nl.galdelor.viewnavigation.Navigator
import nl.galdelor.viewnavigation.ScreenContainer
import nl.selvalia.selvalia_extensions.logd
import nl.selvalia.selvalia_extensions.sharedPreferences
import nl.selvalia.selvalia_extensions.statusbarTransparent

import org.jetbrains.anko.UI
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.matchParent

class MainActivity : TSViewNavigationActivity() {

	/**
	 * This is lateinit and createNavigator reads it, so createView must have assigned it first or
	 * that access throws.
	 */
	private lateinit var screenContainer: ScreenContainer
	/**
	 * The notification extras are handled only on the first onResume of this instance, although
	 * onResume runs again after every pause.
	 */
	private var resolvedNotificationRoute = false

	override fun createView(): View = UI {
		// Use all available room
		screenContainer = ankoView({ InsetsScreenContainer(it) }, theme = 0) {}.lparamsMargin(matchParent, matchParent)
	}.view

	override fun createNavigator(): Navigator {

		// -1 marks an absent extra. festivalId is a var so the stored home festival can replace it
		// below.
		var festivalId = intent.getLongExtra("festival_id", -1L)
		val venueId = intent.getLongExtra("venue_id", -1L)
		val artistId = intent.getLongExtra("artist_id", -1L)
		val isDeeplink = intent.getBooleanExtra("deeplink", false)

		// The stored home data is used only when none of the three id extras is present.
		if (festivalId == -1L && venueId == -1L && artistId == -1L) {
			defaultRealm().apply {
				festivalId = getHomeFestivalId()
				getHomeVenueId()
				getHomeArtistId()
				close()
			}
		}

		// A separate festival app always opens its own festival. Otherwise a festival id of 0 or
		// more opens that festival, and -1 falls through to the dashboard.
		var baseScreen: BaseScreen<*> =
				if (!isMainTimeSquareApp()) FestivalAppScreen(getSeparateAppFestivalId(sharedPreferences()))
				else if (festivalId >= 0) FestivalAppScreen(festivalId, isDeeplink = isDeeplink)
				else DashboardScreen()

		// The chosen screen is kept inside TermsScreen and is not shown until the terms are
		// accepted.
		if (!hasAcceptedTerms(sharedPreferences()))
			baseScreen = TermsScreen(baseScreen)

		return Navigator.with(this, screenContainer, baseScreen).build()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		window.statusbarTransparent()
		tsApplication.mainActivity = this
		AudioPlayer.setAppBoundToAudioPlayer(true)
	}

	override fun onStart() {
		super.onStart()
		// Make sure the push ID is up to date
		RequestManager.instance.sendFirebasePushToken(false)

		// A Branch link for a festival opens that festival, as a deeplink
		BranchHelper.initSession(this, intent) { referringParams, error ->
			error?.let { logd("Branch session failed: ${it.getErrorCode()} ${it.getMessage()}") }
			// Every condition must hold, so an error, a non-festival link or a negative id leaves
			// the current root unchanged.
			if (referringParams != null && referringParams.clickedBranchLink && referringParams.isTypeFestival() && referringParams.id >= 0) {
				navigator.navigateToNewRoot(FestivalAppScreen(referringParams.id, isDeeplink = true))
			}
		}
	}

	override fun onResume() {
		super.onResume()

		if (!resolvedNotificationRoute) {
			// Check to see if a notification route was passed in
			if (intent.hasExtra("notificationType") && intent.hasExtra("objectId")) {
				val type = intent.getStringExtra("notificationType")?.lowercase()
				if (type == "festival") {
					val festivalId = defaultRealm().let {
						val festId: Long = it.getHomeFestivalId()
						it.close()
						return@let festId
					}

					// A missing objectId gives -1, and a non-numeric one makes toLong throw.
					val objectId = intent.getStringExtra("objectId")?.toLong() ?: -1L
					val screen = FestivalAppScreen(objectId, openedFromNotification = true)
					if (isMainTimeSquareApp()) navigator.navigateToNewRoot(screen)
					else {
						// If this app belongs to a different festival, keep that festival underneath the notified one so going back returns to it
						val userSelectedFestivalId = getSeparateAppFestivalId(sharedPreferences())
						// For example, if the app's festival is 5 and the notification is for 9,
						// the roots become [5, 9]. A notification for 5, or a stored id of 0,
						// gives just the notified screen.
						if (userSelectedFestivalId > 0L && userSelectedFestivalId != objectId) navigator.navigateToNewRoots(listOf(FestivalAppScreen(userSelectedFestivalId), screen))
						else navigator.navigateToNewRoot(screen)
					}
				}
			}
			// This is set even when no notification extras were present, so later resumes skip the
			// check.
			resolvedNotificationRoute = true
		}
	}

	fun onAppDidBecomeActive() {
		// Notify the first festival screen in the back stack
		for (screen in navigator.backStack) {
			if (screen is FestivalAppScreen) {
				screen.appDidBecomeActive()
				break
			}
		}
	}

	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)
	}

	override fun onDestroy() {
		// This reverses the two registrations made in onCreate before the base class tears down.
		AudioPlayer.setAppBoundToAudioPlayer(false)
		tsApplication.mainActivity = null
		super.onDestroy()
	}
}
