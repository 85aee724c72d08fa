/*
 * Shows one info page, taken from the dashboard answer by matching its title. viewCreated styles
 * the toolbar and text, then loadPage starts an ItemRequest; the answer goes to show, or to
 * showError when no page matches or loading fails, and Retry there calls loadPage again. The
 * request is kept so onDestroy can cancel it, and a cancelled call runs neither callback.
 */
package com.selvalia.timesquare.screens.dashboard

import android.graphics.Color
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.setHtmlText
import com.selvalia.timesquare.networking.requests.ItemRequest
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.festival.textpage.FestivalTextPageScreenView
import com.selvalia.timesquare.screens.festival.textpage.spinAndShow
import com.selvalia.timesquare.screens.festival.textpage.stopSpinningAndHide
import com.selvalia.timesquare.utils.DesignManager
import nl.selvalia.selvalia_extensions.arrayNull
import nl.selvalia.selvalia_extensions.drawable
import nl.selvalia.selvalia_extensions.string
import org.json.JSONArray
import org.json.JSONObject

/**
 * One page of the app's info ("Our story", "Contact"), the page of the dashboard's pages that has
 * this title. Without such a page, or when loading fails, the retry dialog shows.
 */
class AppInfoPageScreen(private val pageTitle: String) : BaseScreen<FestivalTextPageScreenView>() {

    /**
     * Holds only the newest request; each retry replaces it.
     */
    private var request: ItemRequest? = null

    override fun createView() = FestivalTextPageScreenView(context)

    override fun viewCreated() {
        super.viewCreated()

        // Left blank here because the loaded page's title goes in titleTextView.
        setupToolbar(true, "")
        view.toolbar.navigationIcon = context.drawable(R.drawable.ic_back)
        view.titleTextView.setTextColor(Color.WHITE)
        view.textTextView.setTextColor(DesignManager.shared.getFestivalDesignManager(0L).newsDetailPageBodyColor)
        loadPage()
    }

    private fun loadPage() {
        // Spins on every load, retries included; show and showError both stop it.
        view.progressWheel.spinAndShow()
        request = ItemRequest(
            responseCall = { api.getDashboard("") },
            responseListener = { json ->
                val pages = json.arrayNull("pages") ?: JSONArray()
                val page = (0 until pages.length()).mapNotNull { pages.optJSONObject(it) }.firstOrNull { it.string("title", "") == pageTitle }
                if (page != null) show(page) else showError()
            },
            responseError = { showError() }
        )
    }

    private fun show(page: JSONObject) {
        view.progressWheel.stopSpinningAndHide()
        view.titleTextView.text = page.string("title", "")
        // Null fonts keep the text's own typeface; links open through the navigator's activity.
        view.textTextView.setHtmlText(page.string("text", ""), navigator, null)
    }

    private fun showError() {
        view.progressWheel.stopSpinningAndHide()
        showRequestErrorDialog { loadPage() }
    }

    override fun onDestroy() {
        // Cancelling before super stops a late answer from touching the view or showing a dialog.
        request?.cancelRequest()
        super.onDestroy()
    }
}
