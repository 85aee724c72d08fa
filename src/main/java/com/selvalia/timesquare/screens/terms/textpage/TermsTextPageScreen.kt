package com.selvalia.timesquare.screens.terms.textpage

import com.selvalia.timesquare.BuildConfig
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.screens.festival.textpage.TextPageScreen

/**
 * The app's terms, as the server has them for this app.
 */
class TermsTextPageScreen : TextPageScreen() {
    override fun RequestManager.call() = api.getTerms(BuildConfig.APP_KEY)
}
