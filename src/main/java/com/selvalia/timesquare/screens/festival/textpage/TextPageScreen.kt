/*
 * Shows a title and an HTML body fetched by a request each subclass defines, styled with colours
 * and fonts from a festival's design manager. viewCreated registers the screen as a design
 * listener, sets up the toolbar and background, applies the design and then starts loading. Design
 * updates and arriving data both write to the shared title, text and textFonts fields and then
 * call updateViews, so the views are redrawn from the same state whichever happens first. A failed
 * request opens a dialog that either retries or navigates back. onDestroy undoes the listener
 * registration and cancels any pending request.
 */
package com.selvalia.timesquare.screens.festival.textpage

import android.app.Activity
import android.graphics.Typeface

import androidx.appcompat.app.AlertDialog

import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.extensions.setHtmlText
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.ItemRequest
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.utils.DesignManager
import com.selvalia.timesquare.utils.FestivalDesignManager

import io.realm.Realm

import nl.selvalia.selvalia_extensions.drawable
import nl.selvalia.selvalia_extensions.string

import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.linkTextColor
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.json.JSONObject

import retrofit2.Call

abstract class TextPageScreen(
    private val festival: Festival? = null
) : BaseScreen<FestivalTextPageScreenView>(), FestivalDesignManager.IDesignable {

    /**
     * Subclasses return the call that fetches the page; it runs as an extension on RequestManager
     * inside the request's responseCall lambda.
     */
    protected abstract fun RequestManager.call(): Call<JSONObject>

    private val realm = Realm.getDefaultInstance()
    private val designManager by lazy {
        // A null festival falls back to id 0L. Being lazy, the manager is first created in
        // viewCreated, when the listener is added.
        DesignManager.shared.getFestivalDesignManager(festival?.id ?: 0L)
    }

    /**
     * Both fields stay empty until a response arrives, so the updateViews run from viewCreated's
     * updateDesign shows a blank page under the loader.
     */
    private var title = ""
    private var text = ""

    private var request: ItemRequest? = null

    override fun createView() = FestivalTextPageScreenView(context)

    override fun viewCreated() {
        super.viewCreated()

        // This must be paired with removeUpdateListener in onDestroy, or the manager keeps calling
        // into a destroyed screen.
        this.designManager.addUpdateListener(this)

	    // Toolbar
	    setupToolbar(true, "")
	    view.toolbar?.setNavigationIcon(context.drawable(R.drawable.ic_back))

        // Background
        view.backgroundImageView.festival = festival

        // Design
        updateDesign()

        // Load data
        loadData()
    }

    /**
     * -----------------------------------------------------------------------------------------------------------------
     * Design
     * -----------------------------------------------------------------------------------------------------------------
     */

    // Design
    private var textFonts: HashMap<Int, Typeface>? = null

    /**
     * Title styling is set on the view directly, but body fonts are only stored, because
     * setHtmlText takes them as an argument; updateViews therefore re-renders the body.
     */
    override fun updateDesign() {
        this.view.titleTextView.textColor = this.designManager.newsDetailPageTitleColor
        this.view.titleTextView.typeface = this.designManager.newsDetailPageTitleFont
        this.view.textTextView.textColor = this.designManager.newsDetailPageBodyColor
        this.view.textTextView.linkTextColor = this.designManager.newsDetailPageBodyHyperlinkColor
        this.textFonts = designManager.newsDetailPageBodyFontFamily

        updateViews()
    }

    /**
     * -----------------------------------------------------------------------------------------------------------------
     * Data
     * -----------------------------------------------------------------------------------------------------------------
     */

    protected open fun loadData() {

        // Cancelling first keeps a retry from leaving two requests whose answers could both
        // overwrite title and text.
        this.request?.cancelRequest()

        this.showLoader()

        // A response missing "title" or "text" yields empty strings rather than failing.
        this.request =
            ItemRequest(
                responseCall = { call() },
                responseListener = { json ->
	                this.hideLoader()

                    this.title = json.string("title", "")
                    this.text = json.string("text", "")

                    this.updateViews()
                },
                responseError = {
                    this.hideLoader()

                    val errorTitle = context.string(R.string.request_error_title)
                    val errorMessage = context.string(R.string.request_error)
                    val retryButtonText = context.string(R.string.retry)
                    val cancelButtonText = context.string(R.string.cancel)

                    // Only show the retry dialog when the hosting activity is still alive
                    val activity = context as? Activity
                    if (activity == null || !activity.isFinishing) {
                        // A context that is not an Activity makes activity null, and the dialog is
                        // still shown.
                        val builder = AlertDialog.Builder(context)
                        // Not cancelable, so the user must pick retry or cancel and cannot be left
                        // on an empty page with no dialog.
                        builder.setCancelable(false)
                        builder.setTitle(errorTitle)
                        builder.setMessage(errorMessage)
                        builder.setNegativeButton(cancelButtonText) { _, _ -> navigator.goBack() }
                        // Retrying re-enters loadData, which shows the loader again and replaces
                        // the stored request.
                        builder.setPositiveButton(retryButtonText) { _, _ -> loadData() }
                        builder.show()
                    }
                }
            )
    }

    /**
     * -----------------------------------------------------------------------------------------------------------------
     * Update the views
     * -----------------------------------------------------------------------------------------------------------------
     */

    private fun updateViews() {

	    val screenView = this.view

	    screenView.titleTextView.text = this.title

	    screenView.textTextView.setHtmlText(
		    htmlText = this.text,
		    navigator = this.navigator,
		    hyperLinkFonts = this.textFonts
	    )

	    // Place the title below the toolbar
	    screenView.titleTextView.lparamsMargin(matchParent, matchParent) {
		    // For example, at density 2, dip(16) is 32 px. A toolbar with topMargin 0 and height
		    // 112 px then gives topMargin 32 + 0 + 112 = 144 px.
		    horizontalMargin = screenView.context.dip(16)
		    // If the toolbar or its layout params are null, topMargin is left unchanged.
		    screenView.toolbar?.lparamsMargin?.let { toolbarParams ->
			    topMargin = screenView.context.dip(16) + toolbarParams.topMargin + toolbarParams.height
		    }
	    }
    }

    /**
     * -----------------------------------------------------------------------------------------------------------------
     * Loader
     * -----------------------------------------------------------------------------------------------------------------
     */

    fun showLoader() {
        // Paired with hideLoader, which both response paths call before anything else.
        this.view.progressWheel.spinAndShow()
    }

    fun hideLoader() {
        this.view.progressWheel.stopSpinningAndHide()
    }

    /**
     * -----------------------------------------------------------------------------------------------------------------
     * Destroy
     * -----------------------------------------------------------------------------------------------------------------
     */

    override fun onDestroy() {

        // This closes the Realm instance opened when the screen was constructed, and cancels a
        // request still running so that its answer no longer reaches this screen.
        this.realm.close()
        // Removing the listener stops updateDesign from touching the views after the screen is
        // gone.
        this.designManager.removeUpdateListener(this)
        this.request?.cancelRequest()

        // Called last, so the screen's own cleanup runs before the base class tears the screen
        // down.
        super.onDestroy()
    }
}
