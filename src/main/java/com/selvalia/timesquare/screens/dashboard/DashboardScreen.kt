/*
 * Shows the festivals already stored on the device first, then asks the server for its list,
 * stores that in Realm and shows the stored list again. The server answer is never shown directly,
 * so the screen always reads one source, sorted by title. Tapping a festival opens its festival
 * app screen. The request is kept in a field only so onDestroy can cancel it.
 */
package com.selvalia.timesquare.screens.dashboard

import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.networking.requests.ItemRequest
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.festival.tabbar.FestivalAppScreen
import nl.selvalia.selvalia_extensions.arrayNull
import nl.selvalia.selvalia_extensions.forEachJsonObj
import org.json.JSONException

/**
 * The main app's start without a home festival: the stored festivals at once, then those of the
 * server, stored for next time.
 */
class DashboardScreen : BaseScreen<DashboardScreenView>() {

    private var request: ItemRequest? = null

    override fun createView() = DashboardScreenView(context)

    override fun viewCreated() {
        super.viewCreated()

        showStoredFestivals()
        // Stored festivals that are missing from a newer server list stay: copyToRealmOrUpdate
        // only inserts or replaces by primary key, and nothing here deletes. A missing festivals
        // array stores nothing and shows the same list again.
        request = ItemRequest(
            responseCall = { api.getFestivals(lastModified("v1/festivallist")) },
            responseListener = { json ->
                val festivals = mutableListOf<Festival>()
                json.arrayNull("festivals")?.forEachJsonObj {
                    try {
                        // A festival whose JSON fails to parse is logged and skipped, and the rest
                        // of the same answer is still stored.
                        festivals.add(Festival().parse(it))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                val realm = defaultRealm()
                realm.executeTransaction { it.copyToRealmOrUpdate(festivals) }
                realm.close()
                showStoredFestivals()
            },
            // A failed or unmodified answer leaves the stored festivals showing.
            responseError = {}
        )
    }

    private fun showStoredFestivals() {
        val realm = defaultRealm()
        // Realm sorts ascending by default, so titles run A to Z.
        val festivals = realm.where(Festival::class.java).sort("title").findAll()
        realm.close()
        view.showFestivals(festivals) { navigator.navigateTo(FestivalAppScreen(it.id)) }
    }

    override fun onDestroy() {
        request?.cancelRequest()
        super.onDestroy()
    }
}
