/*
 * Lists the festival's delegates from the server, loading them fresh each time the screen starts,
 * so coming back from the profile edit shows the saved changes. Tapping a delegate opens the
 * profile edit screen for that delegate. Each load shows a loading indicator, and a failed load
 * shows a dialog whose retry loads again.
 */
package com.selvalia.timesquare.screens.festival.delegates.tabbar

import com.selvalia.timesquare.extensions.parseToItems
import com.selvalia.timesquare.models.festival.FestivalDelegateUser
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.networking.requests.ItemRequest
import com.selvalia.timesquare.screens.base.BaseComposeScreen
import com.selvalia.timesquare.screens.festival.delegates.delegatesAuthorization
import com.selvalia.timesquare.screens.festival.delegates.profile.edit.FestivalDelegatesProfileEditScreen
import nl.selvalia.selvalia_extensions.arrayNull

/**
 * The festival's delegates, fetched each time the screen comes on top, so a saved profile shows.
 */
class FestivalDelegatesTabBarScreen(private val festival: Festival) : BaseComposeScreen<FestivalDelegatesTabBarScreenView>() {

    private var request: ItemRequest? = null

    override fun createView() = FestivalDelegatesTabBarScreenView(context, this, festival)

    override fun viewCreated() {
        super.viewCreated()

        view.onBackButtonClicked = { navigator.goBack() }
        view.onDelegateClicked = { navigator.navigateTo(FestivalDelegatesProfileEditScreen(festival, it)) }
    }

    override fun onStart() {
        super.onStart()
        loadDelegates()
    }

    private fun loadDelegates() {
        // Cancelling the previous load first stops an older answer from overwriting a newer one
        // when onStart or a retry runs again.
        request?.cancelRequest()
        view.isLoading = true
        // A missing delegates array shows an empty list. The loading flag is cleared on both the
        // success and the error path.
        request = ItemRequest(
            responseCall = { api.getDelegates(delegatesAuthorization(festival), festival.id) },
            responseListener = { json ->
                view.isLoading = false
                view.delegates = json.arrayNull("delegates")?.parseToItems(FestivalDelegateUser) ?: emptyList()
            },
            responseError = {
                view.isLoading = false
                showRequestErrorDialog { loadDelegates() }
            }
        )
    }

    override fun onDestroy() {
        request?.cancelRequest()
        super.onDestroy()
    }
}
