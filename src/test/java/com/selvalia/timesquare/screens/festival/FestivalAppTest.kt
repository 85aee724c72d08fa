/*
 * Checks a festival's screens against the fake server's festival data: the top-level info list,
 * the screen for each info type, the detail pages and their links, paging between siblings, the
 * festival's design and the failure dialog. FestivalInfo.parse is also called directly. Tests edit
 * AppHost.server.data before launch or before a refresh to shape what the app fetches. The helpers
 * read the first festival's info entries, the link of the last started activity, and every view
 * under a root.
 */
package com.selvalia.timesquare.screens.festival

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.mapbox.mapboxsdk.maps.MapView
import com.selvalia.timesquare.TSApplication
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.setTermsAccepted
import com.selvalia.timesquare.host.AppHost
import com.selvalia.timesquare.host.AppRunner
import com.selvalia.timesquare.models.realm.festival.FestivalInfo
import io.realm.Realm
import io.realm.RealmConfiguration
import nl.selvalia.selvalia_extensions.sharedPreferences
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppRunner::class)
class FestivalAppTest {

    private val app = RuntimeEnvironment.getApplication() as TSApplication

    /**
     * Returns an entry of the first festival's info array by position, so an edit lands in the
     * data that festival 1's screens fetch.
     */
    private fun info(index: Int) = AppHost.server.data.getJSONArray("festivals").getJSONObject(0).getJSONArray("info").getJSONObject(index)

    /**
     * The terms are accepted before launch, so the festival_id extra opens festival 1 and not the
     * terms screen.
     */
    private fun openFestival() {
        app.sharedPreferences().setTermsAccepted(true)
        AppHost.launch(Intent().putExtra("festival_id", 1L))
    }

    /**
     * Reading a started intent consumes it, so each call sees only activities started since the
     * last call, and it gives null when none was started.
     */
    private fun openedLink(): String? = shadowOf(app).nextStartedActivity?.dataString

    /**
     * Lists the root first and then each child's subtree in order, depth first.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    private fun texts() = AppHost.texts().map { it.trim() }

    /**
     * Keeps only the paging buttons, in screen order, so an empty list means neither button shows.
     */
    private fun buttons() = AppHost.texts().filter { it == "Previous" || it == "Next" }

    @Test
    fun festivalAppListsItsTopLevelInfoInOrderAndOpensEachByItsType() {
        // A sortOrder of 7 moves the first entry, About, after the other top-level items, as the
        // expected order shows.
        info(0).put("sortOrder", 7)
        openFestival()
        assertEquals(listOf("Getting there", "Practical info", "Map", "Sponsors", "Delegates", "About", "Selvalia Summer Festival"), AppHost.texts())

        AppHost.tap("Practical info")
        assertEquals(listOf("FestivalAppScreen", "FestivalInfoListScreen"), AppHost.backStack())
        assertEquals(listOf("Tickets", "Aftermovie", "Festival poster", "Festival map", "Practical info"), AppHost.texts())
        AppHost.back()
        // Each top-level type opens its own screen class directly over the festival app.
        mapOf(
            "About" to "FestivalInfoDetailScreen", "Map" to "FestivalMapScreen",
            "Sponsors" to "FestivalInfoSponsorGridScreen", "Delegates" to "FestivalDelegatesAccountActivationScreen",
        ).forEach { (title, screen) ->
            AppHost.tap(title)
            assertEquals(listOf("FestivalAppScreen", screen), AppHost.backStack())
            AppHost.back()
        }
    }

    @Test
    fun infoDetailShowsTheFetchedItemByItsTypeAndOpensItsLinks() {
        openFestival()
        // The text is changed after launch, so "Updated." can only come from the fetch made when
        // the detail opens.
        info(0).put("text", "<p>Updated.</p>")
        AppHost.tap("About")
        AppHost.waitUntil { "Updated." in texts() }
        assertEquals(listOf("About", "Updated."), texts())
        assertTrue("GET v1/festival/1/info/10" in AppHost.server.requests)
        AppHost.back()

        AppHost.tap("Getting there")
        assertEquals(listOf("Getting there", "Take the shuttle from the station.", "Selvalia Summer Festival", "Lakeside Park", "Route"), texts())
        AppHost.tap("Route")
        // Route opens a maps link built from the location's coordinates.
        assertEquals("http://www.google.com/maps/place/52.3731,4.8922", openedLink())
        AppHost.back()

        AppHost.tap("Practical info")
        AppHost.tap("Aftermovie")
        AppHost.tap("Play video")
        assertEquals("https://example.org/aftermovie", openedLink())
        AppHost.tap("Next")
        // After Next, the page shows no text except the paging buttons.
        assertEquals(listOf("Previous", "Next"), AppHost.texts())
    }

    @Test
    fun sponsorGridOpensEachSponsorsLinkAndTheMapShowsUnderTheFestivalTitle() {
        openFestival()
        AppHost.tap("Sponsors")
        // The sponsor names are not among the texts on screen, yet a tap finds each sponsor by its
        // name.
        assertEquals(listOf("Sponsors"), AppHost.texts())
        AppHost.tap("Lake Brewery")
        assertEquals("https://example.org/brewery", openedLink())
        AppHost.tap("Radio Selvalia")
        assertEquals("https://example.org/radio", openedLink())
        AppHost.back()

        AppHost.tap("Map")
        assertEquals(listOf("Selvalia Summer Festival"), AppHost.texts())
        // The map must be shown on screen, not merely present in the view tree.
        assertTrue(views(AppHost.activity.window.decorView).any { it is MapView && it.isShown })
    }

    @Test
    fun parseFlattensChildrenSkipsInvalidTypesAndKeepsTheStoredSortOrder() {
        val items = mutableListOf<FestivalInfo>()
        FestivalInfo().parse(JSONObject("""{"id": 1, "screenType": "textList", "sortOrder": 4, "children": [
            {"id": 2, "parentId": 1, "screenType": "unknown", "children": [{"id": 3, "parentId": 2, "screenType": "text"}]},
            {"id": 4, "parentId": 1, "screenType": "sponsorGrid", "sponsors": [], "children": [{"id": 5, "screenType": "text"}]},
            {"id": 6, "parentId": 1, "screenType": "recommendations"},
            {"id": 7, "parentId": 1, "screenType": "sponsorGrid", "sponsors": [{"name": "Lake Brewery"}]}]}"""), 9, items)
        // Parsing walks the tree and keeps only valid items. Item 2 has an unknown type and is
        // dropped, but its child 3 stays with parent 2. Sponsor grid 4 has no sponsors and is
        // dropped together with its child 5. Item 6 is recommendations with no list and is
        // dropped. Item 7 stays, and root 1 gets parent 0.
        assertEquals(listOf(1L to 0L, 3L to 2L, 7L to 1L), items.map { it.id to it.parentId })
        assertTrue(items.all { it.festivalId == 9L })
        // A nested invalid item is skipped, but an invalid item at the top level throws.
        assertThrows(JSONException::class.java) { FestivalInfo().parse(JSONObject("""{"id": 8, "screenType": "recommendations", "recommendations": []}"""), 9, items) }

        defaultRealm().executeTransaction { it.copyToRealmOrUpdate(items) }
        val again = mutableListOf<FestivalInfo>()
        FestivalInfo().parse(JSONObject("""{"id": 1, "screenType": "text", "children": [{"id": 5, "screenType": "text"}]}"""), 9, again)
        // Once stored, item 1 parsed again without a sortOrder keeps its stored 4, while item 5,
        // which was never stored, gets 0.
        assertEquals(listOf(4L, 0L), again.map { it.sortOrder })
    }

    @Test
    fun pagingWalksTheSiblingsBySortOrderAndOpensEachTypesScreen() {
        // Adds six children with ids 125 to 130 under parent 12. sortOrder 0 puts location0 before
        // Tickets, and 5 to 9 put the rest after the existing pages. Each child carries one empty
        // sponsor, so sponsor grids stay valid.
        val children = info(2).getJSONArray("children")
        listOf("location", "sponsorGrid", "text", "delegates", "textList", "text").forEachIndexed { i, type ->
            children.put(JSONObject().put("id", 125 + i).put("parentId", 12).put("title", "$type$i").put("screenType", type)
                .put("sortOrder", if (i == 0) 0 else i + 4).put("sponsors", JSONArray().put(JSONObject())))
        }
        openFestival()
        AppHost.tap("About")
        // A top-level page shows no paging buttons.
        assertEquals(emptyList<String>(), buttons())
        AppHost.back()

        AppHost.tap("Practical info")
        AppHost.tap("Tickets")
        assertEquals(listOf("Previous", "Next"), buttons())
        AppHost.tap("Previous")
        // Previous from Tickets reaches location0, which has sortOrder 0 and, as the first
        // sibling, shows only Next.
        assertEquals(listOf("location0", "Selvalia Summer Festival", "Route", "Next"), AppHost.texts())
        // The full screen photo hides the title.
        listOf("Tickets", "Aftermovie", "Previous").forEach {
            AppHost.tap("Next")
            assertEquals(it, AppHost.texts().first())
        }
        AppHost.tap("Next")
        // Paging onto a page of another type replaces the paged screen with that type's screen and
        // keeps the list beneath it.
        assertEquals(listOf("FestivalAppScreen", "FestivalInfoListScreen", "FestivalMapScreen"), AppHost.backStack())
        AppHost.back()

        // From text2, Previous reaches sponsorGrid1 and Next reaches delegates3, and each opens
        // its own screen class.
        mapOf("Previous" to "FestivalInfoSponsorGridScreen", "Next" to "FestivalDelegatesAccountActivationScreen").forEach { (button, screen) ->
            AppHost.tap("text2")
            AppHost.tap(button)
            assertEquals(listOf("FestivalAppScreen", "FestivalInfoListScreen", screen), AppHost.backStack())
            AppHost.back()
        }
        AppHost.tap("text5")
        // text5 has the highest sortOrder, so it shows only Previous, which opens textList4 as a
        // list screen.
        assertEquals(listOf("Previous"), buttons())
        AppHost.tap("Previous")
        assertEquals(listOf("FestivalAppScreen", "FestivalInfoListScreen", "FestivalInfoListScreen"), AppHost.backStack())
        assertEquals(listOf("textList4"), AppHost.texts())
    }

    @Test
    fun aShowingInfoPageTakesItsFestivalsDesignWhenItArrivesAndAFestivalWithoutOneKeepsTheAppsColours() {
        val festival = AppHost.server.data.getJSONArray("festivals").getJSONObject(0)
        // The design is removed before launch and put back later, so the first visit shows the
        // default white title and the refresh after returning applies the design's title colour.
        val design = festival.remove("design")
        app.sharedPreferences().setTermsAccepted(true)
        val controller = AppHost.launch()
        val titleColor = { views(AppHost.activity.window.decorView).filterIsInstance<TextView>().last { it.text == "About" }.currentTextColor }
        AppHost.tap("Selvalia Summer Festival")
        AppHost.tap("About")
        assertEquals(Color.WHITE, titleColor())

        festival.put("design", design)
        AppHost.background(controller)
        controller.restart().resume()
        AppHost.waitUntil { titleColor() == Color.parseColor("#FFD166") }
        AppHost.back()
        AppHost.back()

        AppHost.tap("Selvalia Winter Nights")
        AppHost.tap("About")
        // The second festival's design is requested, and its page keeps the app's white title.
        assertTrue("GET v1/festival/2/design" in AppHost.server.requests)
        assertEquals(Color.WHITE, titleColor())
    }

    @Test
    fun failureDialogShowsOnlyWithNothingCached() {
        openFestival()
        AppHost.stopServer()
        AppHost.tap("About")
        // About was cached at launch, so with the server stopped no dialog appears and the cached
        // text shows.
        AppHost.settle(1000)
        assertNull(AppHost.dialog)
        assertTrue("Three days of music by the lake." in texts())
        AppHost.back()

        // A store of its own holds nothing, as on a new install.
        Realm.setDefaultConfiguration(RealmConfiguration.Builder().name("empty.realm").build())
        AppHost.tap("Getting there")
        AppHost.waitUntil { AppHost.dialog != null }
        assertFalse(shadowOf(AppHost.dialog).isCancelable)
        // Cancel leaves the page that failed and returns to the festival app alone.
        AppHost.tap("Cancel")
        assertEquals(listOf("FestivalAppScreen"), AppHost.backStack())

        AppHost.tap("Getting there")
        AppHost.waitUntil { AppHost.dialog != null }
        // The server is started again before Retry, so the retried fetch succeeds and the dialog
        // closes.
        AppHost.startServer()
        AppHost.tap("Retry")
        AppHost.waitUntil { "Lakeside Park" in AppHost.texts() }
        assertNull(AppHost.dialog)
    }
}
