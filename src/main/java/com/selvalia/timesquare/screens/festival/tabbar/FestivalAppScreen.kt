package com.selvalia.timesquare.screens.festival.tabbar

import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.isMainTimeSquareApp
import com.selvalia.timesquare.extensions.tsApplication
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.models.realm.festival.FestivalInfo
import com.selvalia.timesquare.networking.requests.ItemRequest
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.dashboard.DashboardScreen
import com.selvalia.timesquare.screens.festival.info.FestivalInfoListScreenView
import com.selvalia.timesquare.screens.festival.info.openFestivalInfo
import com.selvalia.timesquare.utils.DesignManager
import nl.galdelor.viewnavigation.Direction
import nl.selvalia.selvalia_extensions.arrayNull
import nl.selvalia.selvalia_extensions.drawable
import nl.selvalia.selvalia_extensions.forEachJsonObj
import nl.selvalia.selvalia_extensions.objNull
import org.json.JSONException
import org.json.JSONObject

/**
 * The app of one festival: its top-level info items. What is stored shows at once; the info, then
 * the festival's design, is fetched again on creation and whenever the app comes back from the
 * background.
 */
class FestivalAppScreen(
    val festivalId: Long,
    val isDeeplink: Boolean = false,
    val openedFromNotification: Boolean = false,
) : BaseScreen<FestivalInfoListScreenView>() {

    private var festival: Festival? = null
    private var request: ItemRequest? = null
    private var designRequest: ItemRequest? = null

    override fun createView() = FestivalInfoListScreenView(context)

    override fun viewCreated() {
        super.viewCreated()

        // In the main app the home button leads to the dashboard, as on the festival's tab bar.
        if (isMainTimeSquareApp()) {
            view.toolbar.navigationIcon = context.drawable(R.drawable.ic_home_btn)
            view.toolbar.setNavigationOnClickListener {
                if (navigator.atRoot()) navigator.navigateToNewRoot(DashboardScreen(), Direction.BACKWARD)
                else navigator.goBack()
            }
        }

        showStoredInfo()
        loadInfo()
    }

    /** Reloads when the app comes back from the background, not on its first start. */
    fun appDidBecomeActive() {
        if (context.tsApplication.appFromBackground) loadInfo()
    }

    private fun showStoredInfo() {
        val realm = defaultRealm()
        val festival = realm.where(Festival::class.java).equalTo("id", festivalId).findFirst()
        val items = realm.where(FestivalInfo::class.java)
            .equalTo("festivalId", festivalId)
            .equalTo("parentId", 0L)
            .sort("sortOrder")
            .findAll()
        realm.close()

        this.festival = festival
        festival ?: return
        view.toolbar.title = festival.title
        view.backgroundImageView.festival = festival
        view.showItems(items) { navigator.openFestivalInfo(it, festival) }
    }

    /** Without stored info a failure shows the retry dialog; with it the stored info stays. */
    private fun loadInfo() {
        request?.cancelRequest()
        request = ItemRequest(
            responseCall = { api.getFestivalInfo(lastModified("v1/festival/$festivalId/info"), festivalId) },
            responseListener = { json ->
                store(json)
                showStoredInfo()
                loadDesign()
            },
            responseError = {
                if (festival == null) showRequestErrorDialog { loadInfo() } else loadDesign()
            }
        )
    }

    /** Stores the design with the stored festival, hands it to the festival's design manager and takes its background. */
    private fun loadDesign() {
        designRequest?.cancelRequest()
        designRequest = ItemRequest(
            responseCall = { api.getFestivalDesign(lastModified("v1/festival/$festivalId/design"), festivalId) },
            responseListener = { json ->
                val design = json.toString()
                val realm = defaultRealm()
                realm.executeTransaction { it.where(Festival::class.java).equalTo("id", festivalId).findFirst()?.design = design }
                realm.close()
                DesignManager.shared.getFestivalDesignManager(festivalId).updateDesign(design)
                view.backgroundImageView.festival = festival
            },
            responseError = {}
        )
    }

    /** Stores the festival and each info tree; a tree that fails to parse is left out. */
    private fun store(json: JSONObject) {
        val festival = try {
            json.objNull("festival")?.let { Festival().parse(it) }
        } catch (e: JSONException) {
            null
        }
        val items = mutableListOf<FestivalInfo>()
        json.arrayNull("info")?.forEachJsonObj { tree ->
            try {
                FestivalInfo().parse(tree, festivalId, items)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        val realm = defaultRealm()
        realm.executeTransaction {
            festival?.let { stored -> it.copyToRealmOrUpdate(stored) }
            it.copyToRealmOrUpdate(items)
        }
        realm.close()
    }

    override fun onDestroy() {
        request?.cancelRequest()
        designRequest?.cancelRequest()
        super.onDestroy()
    }
}
