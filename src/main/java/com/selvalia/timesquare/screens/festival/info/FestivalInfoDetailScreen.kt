/*
 * Shows one festival info item on a detail screen, choosing a layout by the item's type (text,
 * text with image, fullscreen image or location) and offering previous and next buttons for the
 * other items in its section. The item is first read from a Realm instance that the screen owns. A
 * FestivalInfoItemRequest started on each onStart refreshes it, and when the request reports a
 * change the item is queried again and the views are redrawn. updateDesign applies colors and
 * fonts from the festival's design manager and then draws the item, so it runs both at creation
 * and on every design update.
 */
package com.selvalia.timesquare.screens.festival.info

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.core.widget.TextViewCompat

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.fallback
import com.selvalia.timesquare.extensions.fitCenterCrop
import com.selvalia.timesquare.extensions.getDelegatesAccessToken
import com.selvalia.timesquare.extensions.encryptedSharedPreferences
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.setHtmlText
import com.selvalia.timesquare.extensions.isMainTimeSquareApp
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.models.realm.festival.FestivalInfo
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.BaseRequest
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.dashboard.DashboardScreen
import com.selvalia.timesquare.screens.festival.delegates.login.activation.FestivalDelegatesAccountActivationScreen
import com.selvalia.timesquare.screens.festival.delegates.tabbar.FestivalDelegatesTabBarScreen
import com.selvalia.timesquare.screens.festival.map.FestivalMapScreen
import com.selvalia.timesquare.utils.Analytics
import com.selvalia.timesquare.utils.DesignManager
import com.selvalia.timesquare.utils.FestivalDesignManager
import com.selvalia.timesquare.utils.GlobalContext

import io.realm.Realm

import java.util.HashMap

import nl.galdelor.viewnavigation.Direction
import nl.galdelor.viewnavigation.transitions.SlideTransition
import nl.selvalia.selvalia_extensions.drawable
import nl.selvalia.selvalia_extensions.logd
import nl.selvalia.selvalia_extensions.startActivityIfFound
import nl.selvalia.selvalia_extensions.webIntent

import org.jetbrains.anko.dip
import org.jetbrains.anko.linkTextColor
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor

/**
 * festivalInfoId and festival pick the item to show, and useBackup is passed unchanged to the item
 * request. When isTabBarScreen is set in the main app, the toolbar shows a home button. Screens
 * opened through the pagination buttons are built with useBackup = false and isTabBarScreen left
 * false.
 */
class FestivalInfoDetailScreen(
        var festivalInfoId: Long,
        var festival: Festival,
        val useBackup: Boolean = true,
        private val isTabBarScreen: Boolean = false
) : BaseScreen<FestivalInfoDetailScreenView>(), FestivalDesignManager.IDesignable {
    /**
     * Opened at construction and closed only in onDestroy. festivalInfo and the sibling query
     * results are live objects of this instance, so they must not be touched after onDestroy.
     */
    private val realm = Realm.getDefaultInstance()

    /**
     * Null until the item exists in Realm. While it is null, nothing is drawn, and a failed
     * request shows the error dialog.
     */
    private var festivalInfo: FestivalInfo? = null
    /**
     * Kept so requestFestivalInfo can avoid starting a second request while one is unfinished, and
     * so onDestroy can cancel it.
     */
    private var festivalInfoItemRequest: FestivalInfoItemRequest? = null

    /**
     * The setter only acts on a real change. The spinner appears only when loading starts and no
     * cached item exists. For example, if viewCreated already found the item, setting true calls
     * hideLoader, so the cached content stays visible without a spinner.
     */
    private var isLoading = false
        set(value) {
            if (field != value) {
                field = value

                if (field && festivalInfo == null) {
                    showLoader()
                } else {
                    hideLoader()
                }
            }
        }
    /**
     * Lazy, so the manager is looked up by festival id on first use, which is the listener
     * registration in viewCreated.
     */
    private val designManager: FestivalDesignManager by lazy { DesignManager.shared.getFestivalDesignManager(festival.id) }
    /**
     * The first onStart is not logged, because the first visit is logged when the item is first
     * drawn. Each later onStart, such as returning to this screen, logs the visit again.
     */
    private var firstOnStart = true
    /**
     * Updates are triggered both by updateDesign and by request success, so this flag keeps the
     * first-draw log to a single entry.
     */
    private var loggedVisited = false

    /**
     * Body font family passed to setHtmlText. It is filled by updateDesign just before the item is
     * drawn.
     */
    private var textFonts: HashMap<Int, Typeface>? = null

    override fun createView() = FestivalInfoDetailScreenView(context)

    override fun viewCreated() {
        super.viewCreated()

        // Paired with removeUpdateListener in onDestroy. While registered, the manager calls
        // updateDesign whenever the design changes.
        designManager.addUpdateListener(this)

        setupToolbar(true, "")

        // In the main app a tab-bar screen gets a home button. At the navigator root it replaces
        // the stack with the dashboard; otherwise it goes back. Elsewhere a back button appears
        // only when there is a screen to return to.
        if (isMainTimeSquareApp() && isTabBarScreen) {
            view.toolbar?.setNavigationIcon(context.drawable(R.drawable.ic_home_btn))
            view.toolbar?.setNavigationOnClickListener {
                if (navigator.atRoot()) {
                    navigator.navigateToNewRoot(DashboardScreen(), Direction.BACKWARD)
                } else {
                    navigator.goBack()
                }
            }
        } else {
            if (!navigator.atRoot()) {
                view.toolbar?.setNavigationIcon(context.drawable(R.drawable.ic_back))
                view.toolbar?.setNavigationOnClickListener {
                    navigator.goBack()
                }
            }
        }

        view.backgroundImageView.festival = festival

        // Cached copy that may be null on a first visit. The request started in onStart refreshes
        // it.
        festivalInfo = realm.where(FestivalInfo::class.java)
                .equalTo("festivalId", festival.id)
                .equalTo("id", festivalInfoId)
                .findFirst()

        // Also draws the cached item if one was found, which logs the first visit.
        updateDesign()
    }

    override fun onStart() {
        super.onStart()

        if (!firstOnStart) {
            logInfoVisited()
        } else {
            firstOnStart = false
        }

        // Runs on every start. requestFestivalInfo ignores the call while an earlier request is
        // still unfinished.
        requestFestivalInfo(festivalInfoId)
    }

    private fun updateFestivalInfoViewsIfPossible() {
        val festivalInfo = this.festivalInfo

        festivalInfo?.let { festivalInfo ->
            if (!loggedVisited) {
                logInfoVisited()
                loggedVisited = true
            }

            updateFestivalInfoViews(festivalInfo)
        }
    }

    /**
     * The play button is hidden and the header image loaded first, then the views are set per
     * type. Both text types share the title and body setup. They differ in the title's top margin
     * (12dp for text, 8dp for text with image) and in whether the image and video frame is shown.
     * Pagination is refreshed at the end, whatever the type.
     */
    private fun updateFestivalInfoViews(festivalInfo: FestivalInfo) {
        view.apply {
            playImageView.visibility = View.GONE

            // A blank URL is turned into null so Picasso gets no empty path, and the fallback
            // drawable is used instead.
            Picasso.get()
                    .load(festivalInfo.imageUrl.takeIf { it.isNotBlank() })
                    .fitCenterCrop()
                    .fallback(R.drawable.placeholder_image)
                    .into(headerImageView)

            if (festivalInfo.typeIsText() || festivalInfo.typeIsTextImage()) {
                locationInformationLinearLayout.visibility = View.GONE

                titleTextView.text = festivalInfo.title

                textTextView.setHtmlText(festivalInfo.text, navigator, textFonts)
                textTextView.visibility = View.VISIBLE

                fullscreenPhotoView.visibility = View.GONE

                when {
                    festivalInfo.typeIsText() -> {
                        titleTextView.lparamsMargin(matchParent, matchParent) {
                            leftMargin = context.dip(12)
                            topMargin = context.dip(12)
                            rightMargin = context.dip(12)
                        }

                        imageAndVideoFrameLayout.visibility = View.GONE
                    }
                    festivalInfo.typeIsTextImage() -> {
                        titleTextView.lparamsMargin(matchParent, matchParent) {
                            leftMargin = context.dip(12)
                            topMargin = context.dip(8)
                            rightMargin = context.dip(12)
                        }

                        imageAndVideoFrameLayout.visibility = View.VISIBLE

                        // The play button appears only for a non-blank video URL. A tap opens that
                        // URL through an intent, and only if some activity can handle it.
                        if (festivalInfo.videoUrl.isNotBlank()) {
                            playImageView.visibility = View.VISIBLE

                            playImageView.setOnClickListener {
                                webIntent(festivalInfo.videoUrl).let {
                                    this@FestivalInfoDetailScreen.context.startActivityIfFound(it)
                                }
                            }
                        } else {
                            playImageView.visibility = View.GONE
                        }
                    }
                }
            } else {
                // Reached for every type other than the two text types. A type matching neither
                // branch below leaves the other views as they already were.
                playImageView.visibility = View.GONE

                when {
                    // Fullscreen hides the header, title, text and location views and shows only
                    // the photo view loaded from imageUrl.
                    festivalInfo.typeIsFullscreen() -> {
                        locationInformationLinearLayout.visibility = View.GONE
                        textTextView.visibility = View.GONE
                        titleTextView.visibility = View.GONE
                        headerImageView.visibility = View.GONE
                        fullscreenPhotoView.visibility = View.VISIBLE

                        Picasso.get()
                                .load(festivalInfo.imageUrl.takeIf { it.isNotBlank() })
                                .fallback(R.drawable.placeholder_image)
                                .into(fullscreenPhotoView, object : Callback {
                                    override fun onSuccess() {
                                    }

                                    override fun onError(e: Exception?) {
                                    }
                                })
                    }
                    // The header image already requested from imageUrl is replaced by a 640x400
                    // static map at zoom 15 with a marker at lat,lng. Picasso cancels the earlier
                    // request for the same ImageView. For example, lat 52.37 and lng 4.89 give the
                    // marker "52.37,4.89", and the route button opens a place URL ending in
                    // "52.37,4.89".
                    festivalInfo.typeIsLocation() -> {
                        fullscreenPhotoView.visibility = View.GONE

                        locationInformationLinearLayout.visibility = View.VISIBLE

                        titleTextView.text = festivalInfo.title

                        textTextView.setHtmlText(festivalInfo.text, navigator, textFonts)
                        textTextView.visibility = View.VISIBLE

                        logd("https://maps.googleapis.com/maps/api/staticmap?size=640x400&zoom=15&markers=${festivalInfo.lat},${festivalInfo.lng}")
                        Picasso.get()
                                .load("https://maps.googleapis.com/maps/api/staticmap?size=640x400&zoom=15&markers=${festivalInfo.lat},${festivalInfo.lng}&key=YOUR_GOOGLE_MAPS_API_KEY")
                                .placeholder(R.drawable.placeholder_image)
                                .error(R.drawable.placeholder_image)
                                .into(headerImageView)

                        val locationTSUrl = "http://www.google.com/maps/place/" + festivalInfo.lat + "," + festivalInfo.lng

                        locationFestivalTitleTextView.text = festival.title
                        locationTitleTextView.text = festivalInfo.locationTitle

                        routeTSImageButton.setOnClickListener {
                            context.startActivityIfFound(webIntent(locationTSUrl))
                        }
                    }
                }
            }
        }

        // Reads the festivalInfo field rather than the parameter; every caller passes that same
        // object.
        updatePaginationButtons()
    }

    /**
     * Every pagination view is hidden first, and then the container and each button are shown only
     * if that neighbour exists. Siblings are all items sharing this item's parentId, sorted by
     * sortOrder. An item with parentId of zero or less gets no buttons. For example, with siblings
     * [A, B, C], B shows both buttons, A shows only next and C shows only previous.
     */
    private fun updatePaginationButtons() {
        view.apply {
            paginationButtonsLinearLayout.visibility = View.GONE
            paginationPreviousButton.visibility = View.GONE
            paginationNextButton.visibility = View.GONE

            val festivalInfo = this@FestivalInfoDetailScreen.festivalInfo

            festivalInfo?.let {
                if (festivalInfo.parentId > 0) {
                    val sectionInfos = realm.where(FestivalInfo::class.java)
                            .equalTo("parentId", festivalInfo.parentId)
                            .sort("sortOrder")
                            .findAll()

                    // Gives -1 if the item is not among the results, and then no button is shown.
                    val selfIndex = sectionInfos.indexOf(festivalInfo)

                    if (selfIndex >= 0) {
                        val previousInfo = sectionInfos.getOrNull(selfIndex - 1)
                        if (previousInfo != null) {
                            paginationButtonsLinearLayout.visibility = View.VISIBLE
                            paginationPreviousButton.visibility = View.VISIBLE

                            paginationPreviousButton.setOnClickListener {
                                handlePaginationAction(previousInfo, Direction.BACKWARD)
                            }
                        }

                        val nextInfo = sectionInfos.getOrNull(selfIndex + 1)
                        if (nextInfo != null) {
                            paginationButtonsLinearLayout.visibility = View.VISIBLE
                            paginationNextButton.visibility = View.VISIBLE

                            paginationNextButton.setOnClickListener {
                                handlePaginationAction(nextInfo, Direction.FORWARD)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The current screen is replaced rather than a new one pushed, so going back skips the visited
     * siblings. The four detail types reopen this screen, but only for a positive id. Map, sponsor
     * grid, delegates and list items open their own screens. Delegates opens the tab bar when a
     * stored access token exists, and the activation screen otherwise. A list item is looked up by
     * id and ignored if it is missing, as is a type that matches no branch.
     */
    private fun handlePaginationAction(festivalInfo: FestivalInfo, direction: Direction) {
        val itemId = festivalInfo.id
        val itemType = festivalInfo.screenType

        // This local shadows the screen's navigator, so only these replacements use the slide
        // transition.
        val navigator = navigator.overrideTransition(SlideTransition())

        when {
            FestivalInfo.typeIsFullscreen(itemType) -> {
                if (itemId > 0) {
                    navigator.replaceCurrentScreen(FestivalInfoDetailScreen(itemId, festival, useBackup = false), direction)
                }
            }
            FestivalInfo.typeIsLocation(itemType) -> {
                if (itemId > 0) {
                    navigator.replaceCurrentScreen(FestivalInfoDetailScreen(itemId, festival, useBackup = false), direction)
                }
            }
            FestivalInfo.typeIsText(itemType) -> {
                if (itemId > 0) {
                    navigator.replaceCurrentScreen(FestivalInfoDetailScreen(itemId, festival, useBackup = false), direction)
                }
            }
            FestivalInfo.typeIsTextImage(itemType) -> {
                if (itemId > 0) {
                    navigator.replaceCurrentScreen(FestivalInfoDetailScreen(itemId, festival, useBackup = false), direction)
                }
            }
            FestivalInfo.typeIsMap(itemType) -> {
                navigator.replaceCurrentScreen(FestivalMapScreen(festival), direction)
            }
            FestivalInfo.typeIsSponsorGrid(itemType) -> {
                navigator.replaceCurrentScreen(FestivalInfoSponsorGridScreen(itemId, festival, false), direction)
            }
            FestivalInfo.typeIsDelegates(itemType) -> {
                val accessToken = GlobalContext.context.encryptedSharedPreferences().getDelegatesAccessToken(festival)

                val delegatesScreen = if (accessToken != null) {
                    FestivalDelegatesTabBarScreen(festival)
                } else {
                    FestivalDelegatesAccountActivationScreen(festival)
                }

                navigator.replaceCurrentScreen(delegatesScreen, direction)
            }
            FestivalInfo.typeIsList(itemType) -> {
                val topLevelInfo = defaultRealm().where(FestivalInfo::class.java)
                        .equalTo("id", itemId)
                        .findFirst()

                if (topLevelInfo != null) {
                    navigator.replaceCurrentScreen(FestivalInfoListScreen(topLevelInfo, festival), direction)
                }
            }
        }
    }

    /**
     * Applies title, body, location and pagination styling from the design manager. textFonts must
     * be set before the item is drawn, because setHtmlText reads it; that is why the redraw comes
     * last.
     */
    override fun updateDesign() {
        view.apply {
            // Title

            titleTextView.textColor = designManager.infoDetailPageTitleColor
            titleTextView.typeface = designManager.infoDetailPageTitleFont

            // Body

            textTextView.textColor = designManager.infoDetailPageBodyColor
            textFonts = designManager.infoDetailPageBodyFontFamily

            textTextView.linkTextColor = designManager.infoDetailPageBodyHyperlinkColor

            // Location

            locationFestivalTitleTextView.textColor = designManager.infoDetailPageLocationTitleColor
            locationFestivalTitleTextView.typeface = designManager.infoDetailPageLocationTitleFont

            locationTitleTextView.textColor = designManager.infoDetailPageLocationSubtitleColor
            locationTitleTextView.typeface = designManager.infoDetailPageLocationSubtitleFont

            routeTSImageButton.updateDesign(
                    designManager.infoDetailPageLocationButtonBackgroundColor,
                    designManager.infoDetailPageLocationButtonIconAndTextColor,
                    designManager.infoDetailPageButtonLocationFont
            )

            // Pagination buttons

            paginationPreviousButton.textColor = designManager.infoPageListItemTitleColor
            paginationPreviousButton.typeface = designManager.infoPageListItemTitleFont
            // The arrow drawables are tinted with the title color so they match the button text.
            TextViewCompat.setCompoundDrawableTintList(paginationPreviousButton, ColorStateList.valueOf(designManager.infoPageListItemTitleColor))

            paginationNextButton.textColor = designManager.infoPageListItemTitleColor
            paginationNextButton.typeface = designManager.infoPageListItemTitleFont
            TextViewCompat.setCompoundDrawableTintList(paginationNextButton, ColorStateList.valueOf(designManager.infoPageListItemTitleColor))
        }

        updateFestivalInfoViewsIfPossible()
    }

    /**
     * Does nothing until the item has been loaded.
     */
    private fun logInfoVisited() {
        val festivalInfo = this.festivalInfo

        festivalInfo?.let {
            Analytics.logFestivalInfoItemVisited(context, festivalInfo, festival)
        }
    }

    /**
     * A new request starts only when none exists or the previous one reached DONE; otherwise the
     * call returns without effect. On success the loader is turned off. The item is queried again
     * and redrawn only if the response reports a change; an unchanged response keeps the current
     * views.
     */
    private fun requestFestivalInfo(festivalInfoId: Long) {
        if (festivalInfoItemRequest == null || festivalInfoItemRequest?.state == BaseRequest.State.DONE) {
            isLoading = true

            festivalInfoItemRequest = FestivalInfoItemRequest(RequestManager.instance, festival, festivalInfoId, useBackup).apply {
                setCallback(object : FestivalInfoItemRequest.Callback {
                    override fun onSuccess(isModified: Boolean) {
                        isLoading = false

                        if (isModified) {
                            // Listeners are cleared on the old managed object before the reference
                            // is replaced.
                            this@FestivalInfoDetailScreen.festivalInfo?.removeAllChangeListeners()

                            festivalInfo = realm.where(FestivalInfo::class.java)
                                    .equalTo("festivalId", festival.id)
                                    .equalTo("id", festivalInfoId)
                                    .findFirst()

                            if (festivalInfo != null) {
                                updateFestivalInfoViewsIfPossible()
                            } else {
                                // An item still missing after a changed response is handled the
                                // same way as a failed request.
                                onFailure()
                            }
                        }
                    }

                    override fun onFailure() {
                        // The dialog appears only when there is nothing to show and the view is on
                        // screen. With a cached item, a failure just stops the loader. The dialog
                        // is not cancelable, so the user must go back or retry, and retry calls
                        // requestFestivalInfo again.
                        if (festivalInfo == null && view.isAttachedToWindow) {
                            val activity = context as? Activity

                            // Don't show the dialog on an activity that is already closing
                            if (activity == null || !activity.isFinishing) {
                                AlertDialog.Builder(context).apply {
                                    setCancelable(false)
                                    setTitle(R.string.request_error_title)
                                    setMessage(R.string.request_error)
                                    setNegativeButton(context.getString(R.string.cancel)) { _, _ -> navigator.goBack() }
                                    setPositiveButton(context.getString(R.string.retry)) { _, _ -> requestFestivalInfo(festivalInfoId) }
                                    show()
                                }
                            }
                        }

                        // Runs whether or not the dialog was shown, so the spinner never stays
                        // after a failure.
                        isLoading = false
                    }
                })

                enqueue()
            }
        }
    }

    /**
     * Called only by the isLoading setter when loading starts without a cached item.
     */
    fun showLoader() {
        view.apply {
            progressWheel.spin()
            progressWheel.visibility = View.VISIBLE
        }
    }

    fun hideLoader() {
        view.apply {
            progressWheel.stopSpinning()
            progressWheel.visibility = View.GONE
        }
    }

    /**
     * Mirrors viewCreated. It unregisters the design listener, clears the festival from the
     * background view, cancels any pending item request and closes the screen's Realm instance.
     */
    override fun onDestroy() {
        super.onDestroy()

        view.backgroundImageView.festival = null

        designManager.removeUpdateListener(this)

        festivalInfoItemRequest?.cancelRequest()

        // Comes after the request is cancelled. Any Realm object held by this screen is invalid
        // afterwards.
        realm.close()
    }
}
