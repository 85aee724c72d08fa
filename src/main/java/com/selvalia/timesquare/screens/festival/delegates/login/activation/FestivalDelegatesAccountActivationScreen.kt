/*
 * Checks an access code typed by the delegate by asking the server for the delegate user "me" with
 * the code as bearer token. Only a successful answer stores the code as the festival's delegates
 * token. It then replaces this screen with the delegates list, so back does not return here. The
 * button stays disabled while a check runs; a failure enables it again and shows the error text.
 */
package com.selvalia.timesquare.screens.festival.delegates.login.activation

import android.view.View
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.encryptedSharedPreferences
import com.selvalia.timesquare.extensions.setDelegatesAccessToken
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.networking.requests.ItemRequest
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.festival.delegates.delegatesAuthorization
import com.selvalia.timesquare.screens.festival.delegates.tabbar.FestivalDelegatesTabBarScreen
import nl.selvalia.selvalia_extensions.drawable

/**
 * The delegate enters the access code the festival sent. The server checks it as the delegate's
 * token; a valid one is stored for the festival and the delegates replace this screen.
 */
class FestivalDelegatesAccountActivationScreen(private val festival: Festival) : BaseScreen<FestivalDelegatesAccountActivationScreenView>() {

    private var request: ItemRequest? = null

    override fun createView() = FestivalDelegatesAccountActivationScreenView(context)

    override fun viewCreated() {
        super.viewCreated()

        setupToolbar(true, context.getString(R.string.delegates_activation_title))
        view.toolbar.navigationIcon = context.drawable(R.drawable.ic_back)
        view.backgroundImageView.festival = festival
        view.activateButton.setOnClickListener { activate() }
    }

    private fun activate() {
        // Surrounding spaces are dropped. An empty code sends nothing and leaves the screen as it
        // is.
        val code = view.codeEditText.text.toString().trim()
        if (code.isEmpty()) return

        // Any earlier error is hidden and the button is disabled before sending, so only one check
        // runs at a time.
        view.errorTextView.visibility = View.GONE
        view.activateButton.isEnabled = false
        // The token is stored before navigating because the delegates screen builds its
        // Authorization header from the stored token, not from this code.
        request = ItemRequest(
            responseCall = { api.getDelegatesUser(delegatesAuthorization(code), festival.id, "me") },
            responseListener = {
                context.encryptedSharedPreferences().setDelegatesAccessToken(festival, code)
                navigator.replaceCurrentScreen(FestivalDelegatesTabBarScreen(festival))
            },
            responseError = {
                view.activateButton.isEnabled = true
                view.errorTextView.visibility = View.VISIBLE
            }
        )
    }

    override fun onDestroy() {
        request?.cancelRequest()
        super.onDestroy()
    }
}
