/*
 * Prefills the profile edit view from the delegate and sends the edited fields to the server on
 * save. Saving runs through the view's request in the screen's lifecycle scope. The fields are
 * gathered inside that request, including a picked picture read from its content URI. Of the
 * callbacks after the request block, one goes back to the previous screen and the last shows an
 * error dialog whose retry calls save again.
 */
package com.selvalia.timesquare.screens.festival.delegates.profile.edit

import android.util.Base64
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.coroutineScope
import com.selvalia.timesquare.extensions.setJsonBody
import com.selvalia.timesquare.models.festival.FestivalDelegateUser
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.screens.base.BaseComposeScreen
import com.selvalia.timesquare.screens.festival.delegates.delegatesAuthorization
import com.selvalia.timesquare.widgets.imagepicker.ImagePickerImage
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.url
import io.ktor.http.HttpHeaders
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

/**
 * The own delegate profile, prefilled from the delegate's entry. Save sends it (with a newly picked
 * picture) and goes back.
 */
class FestivalDelegatesProfileEditScreen(
    private val festival: Festival,
    private val delegate: FestivalDelegateUser,
) : BaseComposeScreen<FestivalDelegatesProfileEditScreenView>() {

    override fun createView() = FestivalDelegatesProfileEditScreenView(context, this, festival)

    override fun viewCreated() {
        super.viewCreated()

        view.apply {
            // A blank image URL counts as no picture. This matters at save time: only a delegate
            // with a non-blank URL has it cleared when the picture is removed.
            profilePicture = delegate.imageUrl.takeIf { it.isNotBlank() }?.let { ImagePickerImage.Remote(it) }
            firstNameInput = TextFieldValue(delegate.firstName)
            prefixInput = TextFieldValue(delegate.prefix)
            lastNameInput = TextFieldValue(delegate.lastName)
            functionInput = TextFieldValue(delegate.function)
            companyInput = TextFieldValue(delegate.company)
            descriptionInput = TextFieldValue(delegate.description)
            categoriesSelection = delegate.categories
            emailInput = TextFieldValue(delegate.email)
            websiteInput = TextFieldValue(delegate.websiteUrl)
            linkedInInput = TextFieldValue(delegate.linkedinUrl)
            instagramInput = TextFieldValue(delegate.instagramUrl)
            facebookInput = TextFieldValue(delegate.facebookUrl)
            xInput = TextFieldValue(delegate.xUrl)
            tikTokInput = TextFieldValue(delegate.tiktokUrl)
            spotifyInput = TextFieldValue(delegate.spotifyUrl)
            blueskyInput = TextFieldValue(delegate.blueskyUrl)
            threadsInput = TextFieldValue(delegate.threadsUrl)
            bandcampInput = TextFieldValue(delegate.bandcampUrl)

            onBackButtonClicked = { navigator.goBack() }
            onSaveButtonClicked = { save() }
        }
    }

    private fun save() {
        view.request.perform(
            lifecycle.coroutineScope,
            { client ->
                val profile = profileFields()
                client.post {
                    url("v1/festival/${festival.id}/delegates/me")
                    // The token comes from the encrypted preferences where the activation screen
                    // stored it.
                    header(HttpHeaders.Authorization, delegatesAuthorization(festival))
                    // Spread because setJsonBody takes the pairs as varargs.
                    setJsonBody(*profile)
                }
            },
            { },
            { navigator.goBack() },
            { showRequestErrorDialog { save() } }
        )
    }

    /** The profile as the server takes it; the picture goes along only when one was picked or removed. */
    private suspend fun profileFields(): Array<Pair<String, Any>> = view.run {
        // The last name input goes out under the key surname, and categories go as a JSON array of
        // their ids only. The server reads these keys, so renaming one changes what is saved.
        val fields = mutableListOf<Pair<String, Any>>(
            "firstName" to firstNameInput.text,
            "prefix" to prefixInput.text,
            "surname" to lastNameInput.text,
            "function" to functionInput.text,
            "company" to companyInput.text,
            "description" to descriptionInput.text,
            "categories" to JSONArray(categoriesSelection.map { it.id }),
            "websiteUrl" to websiteInput.text,
            "linkedinUrl" to linkedInInput.text,
            "instagramUrl" to instagramInput.text,
            "facebookUrl" to facebookInput.text,
            "xUrl" to xInput.text,
            "tiktokUrl" to tikTokInput.text,
            "spotifyUrl" to spotifyInput.text,
            "blueskyUrl" to blueskyInput.text,
            "threadsUrl" to threadsInput.text,
            "bandcampUrl" to bandcampInput.text,
        )
        // The picture decides one extra field. Picked: its bytes are read on the IO dispatcher and
        // sent as Base64 without line breaks under picture, and if the stream can't be opened
        // nothing is added. Null with a stored image URL: imageUrl is sent with an empty value.
        // Null without a stored URL, or Remote for the unchanged picture: nothing is added.
        when (val picture = profilePicture) {
            is ImagePickerImage.Picked -> withContext(Dispatchers.IO) {
                context.contentResolver.openInputStream(picture.uri)?.use { it.readBytes() }
            }?.let { fields += "picture" to Base64.encodeToString(it, Base64.NO_WRAP) }
            null -> if (delegate.imageUrl.isNotBlank()) fields += "imageUrl" to ""
            is ImagePickerImage.Remote -> {}
        }
        // Returned as an array for the spread into setJsonBody.
        fields.toTypedArray()
    }
}
