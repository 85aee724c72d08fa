package com.selvalia.timesquare.screens.festival.delegates

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.selvalia.timesquare.TSApplication
import com.selvalia.timesquare.extensions.encryptedSharedPreferences
import com.selvalia.timesquare.extensions.getDelegatesAccessToken
import com.selvalia.timesquare.extensions.setTermsAccepted
import com.selvalia.timesquare.host.AppHost
import com.selvalia.timesquare.host.AppRunner
import com.selvalia.timesquare.models.festival.FestivalDelegateUser
import com.selvalia.timesquare.models.realm.festival.Festival
import nl.selvalia.selvalia_extensions.sharedPreferences
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL

@RunWith(AppRunner::class)
class DelegatesTest {

    private val app = RuntimeEnvironment.getApplication() as TSApplication
    /**
     * A get() property, so each read goes to the encrypted preferences again; a plain val would
     * keep the null read before activation.
     */
    private val token get() = app.encryptedSharedPreferences().getDelegatesAccessToken(Festival().apply { id = 1 })
    private val anna get() = AppHost.server.data.getJSONArray("festivals").getJSONObject(0).getJSONArray("delegates").getJSONObject(0)

    /**
     * The top of the back stack, as the simple class name of its screen.
     */
    private fun screen() = AppHost.backStack().last()

    private fun activate(code: String) {
        // type() picks the field whose whole text or hint equals "Access code".
        AppHost.type("Access code", code)
        AppHost.tap("Activate")
    }

    /** Festival 1 through the app's start, its delegates opened with Anna's code. */
    private fun openDelegates() {
        app.sharedPreferences().setTermsAccepted(true)
        AppHost.launch(Intent().putExtra("festival_id", 1L))
        AppHost.tap("Delegates")
        activate("ANNA-2026")
        // Waits until the list shows the caller's own entry, which marks the list as loaded for
        // this code. waitUntil throws after ten seconds.
        AppHost.waitUntil { AppHost.shows("(you)") }
    }

    private fun save() {
        AppHost.tap("Save")
        // The edit screen has closed once the tab bar screen is back on top.
        AppHost.waitUntil { screen() == "FestivalDelegatesTabBarScreen" }
    }

    @Test
    fun accessCodeActivatesTheDelegatesList() {
        app.sharedPreferences().setTermsAccepted(true)
        AppHost.launch(Intent().putExtra("festival_id", 1L))
        AppHost.tap("Delegates")
        activate("WRONG")
        AppHost.waitUntil { AppHost.shows("This code is not valid.") }
        // A rejected code stores nothing and leaves the user on the activation screen.
        assertNull(token)
        assertEquals("FestivalDelegatesAccountActivationScreen", screen())

        activate("ANNA-2026")
        AppHost.waitUntil { screen() == "FestivalDelegatesTabBarScreen" }
        assertEquals("ANNA-2026", token)
        // shows() matches within one text entry, and the Compose nodes of one root are joined with
        // " | ". So both delegates must appear in this order on the same root.
        AppHost.waitUntil { AppHost.shows("Anna de Vries (you) Booker at Lake Records | website | linkedin | Ben Okafor Reporter at Radio Selvalia (disabled) | twitter") }

        // Once activated, the item opens the list itself.
        AppHost.tap("Back")
        AppHost.tap("Delegates")
        // Activation is remembered, so no activation screen sits between the two.
        assertEquals(listOf("FestivalAppScreen", "FestivalDelegatesTabBarScreen"), AppHost.backStack())
    }

    @Test
    fun ownProfileIsEditedAndSaved() {
        openDelegates()
        AppHost.tap("(you)")
        // A toggle's label is its state prefix plus its own text, here empty, which gives "[x]  |
        // Music" for the checked box next to its label node.
        assertTrue(AppHost.shows("First name * | Anna | Prefix | de | Last name * | Vries | Function | Booker | Company | Lake Records | Description | " +
            "Categories | [x]  | Music | [ ]  | Press | [ ]  | Industry | Email | anna@example.org (disabled) | Website | https://example.org/anna | " +
            "LinkedIn | https://example.org/linkedin/anna | Instagram | Facebook"))
        AppHost.tap("Back")
        assertEquals("FestivalDelegatesTabBarScreen", screen())

        AppHost.tap("(you)")
        // The field is found by its exact current text, so "Anna" must be the whole content of the
        // first-name field.
        AppHost.type("Anna", "Anne")
        AppHost.type("Vries", "Visser")
        AppHost.type("Booker", "Head booker")
        AppHost.tap("Music")
        AppHost.tap("Press")
        val picture = byteArrayOf(1, 2, 3)
        val uri = Uri.parse("content://media/picture")
        // Lets the app read the three bytes from this content URI, as it would from a gallery.
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { picture.inputStream() }
        AppHost.tap("Choose a picture")
        AppHost.tap("Pick from gallery")
        shadowOf(AppHost.activity).run {
            val pick = nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_GET_CONTENT to "image/*", pick.action to pick.type)
            // Answers the app's pending GET_CONTENT image request with the registered URI.
            receiveResult(pick, Activity.RESULT_OK, Intent().setData(uri))
        }
        save()
        AppHost.waitUntil { AppHost.shows("Anne de Visser (you) Booker at Lake Records") }
        assertEquals("Head booker", anna.getString("function"))
        assertEquals("Press", anna.getJSONArray("categories").getJSONObject(0).getString("name"))
        assertEquals(1, anna.getJSONArray("categories").length())
        assertArrayEquals(picture, URL(anna.getString("imageUrl")).readBytes())

        AppHost.tap("(you)")
        AppHost.tap("Choose a picture")
        AppHost.tap("Remove picture")
        save()
        assertEquals("", anna.getString("imageUrl"))
        // Exactly one POST per save, so the two saves above give two.
        assertEquals(2, AppHost.server.requests.count { it == "POST v1/festival/1/delegates/me" })
    }

    @Test
    fun saveWaitsForBothNames() {
        openDelegates()
        AppHost.tap("(you)")
        // Clearing either required name must disable Save.
        AppHost.type("Vries", "")
        assertTrue(AppHost.shows("| Save (disabled)"))
        // type() takes the first field whose text equals "". Here that is Last name: First name
        // and Prefix still hold text, and it comes before the empty Description, Instagram and
        // Facebook fields.
        AppHost.type("", "Vries")
        AppHost.type("Anna", "")
        assertTrue(AppHost.shows("| Save (disabled)"))
        // Now the first empty field is First name, the first field in the form.
        AppHost.type("", "Anna")
        // endsWith rules out the disabled label, which shows("| Save") would also match.
        assertTrue(AppHost.texts().any { it.endsWith("| Save") })
    }

    @Test
    fun socialLinksKeepTheirOrderWithoutBlanksAndChatsOpenWithOthersOnly() {
        val types = listOf("website", "linkedin", "instagram", "facebook", "x", "tiktok", "spotify", "bluesky", "threads", "bandcamp")
        val json = JSONObject().put("id", 1).put("name", "A")
        // The keys go in in reversed order, so the order of the result cannot come from the JSON.
        types.reversed().forEach { json.put("${it}Url", "https://$it") }
        json.put("facebookUrl", " ")
        // The links come out in the fixed order of types, the blank Facebook URL is dropped, and
        // the x entry is reported with type "twitter".
        assertEquals((types - "facebook").map { "${if (it == "x") "twitter" else it} https://$it" },
            FestivalDelegateUser.fromJSON(json).socialLinkArray.map { "${it.type} ${it.url}" })

        // Each call puts into the same json, so isMe and hasChat are overwritten every time.
        fun canChat(me: Boolean, chat: Boolean) = FestivalDelegateUser.fromJSON(json.put("isMe", me).put("hasChat", chat)).canStartNewChatWith
        // A new chat is offered only to another delegate with no existing chat.
        assertEquals(listOf(true, false, false), listOf(canChat(false, false), canChat(true, false), canChat(false, true)))
    }
}
