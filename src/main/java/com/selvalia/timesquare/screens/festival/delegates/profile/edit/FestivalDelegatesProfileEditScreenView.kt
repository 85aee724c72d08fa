/*
 * Builds a Compose form for editing a festival delegate's profile, with every field held as public
 * snapshot state on the view object so other code can set initial values and read the results.
 * Content stacks a top bar, a scrollable form and a save footer in a column, then adds an image
 * picker bottom sheet and a loading overlay driven by request.isLoading. Each field composable
 * reads its state property and writes user edits straight back to it. The save button is enabled
 * only while first and last name are both non-empty, and clicking it clears focus before calling
 * onSaveButtonClicked. Both callbacks default to empty lambdas, so back and save do nothing until
 * they are assigned.
 */
package com.selvalia.timesquare.screens.festival.delegates.profile.edit

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import com.selvalia.timesquare.R
import com.selvalia.timesquare.models.festival.FestivalDelegateCategory
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.networking.requests.Request
import com.selvalia.timesquare.screens.base.BaseFestivalComposeScreenView
import com.selvalia.timesquare.widgets.AnimatedLoaderOverlay
import com.selvalia.timesquare.widgets.FestivalBackground
import com.selvalia.timesquare.widgets.FestivalTopAppBar
import com.selvalia.timesquare.widgets.NavigationBackButton
import com.selvalia.timesquare.widgets.ZMBasicTextField
import com.selvalia.timesquare.widgets.ZMButton
import com.selvalia.timesquare.widgets.ZMLabeledInputField
import com.selvalia.timesquare.widgets.imagepicker.ImagePickerImage
import com.selvalia.timesquare.widgets.imagepicker.ZMSingleImagePicker
import com.selvalia.timesquare.widgets.imagepicker.bottomsheet.ImagePickerBottomSheet
import com.selvalia.timesquare.widgets.imagepicker.bottomsheet.ImagePickerBottomSheetState
import com.selvalia.timesquare.widgets.inputBackground

/**
 * Screen holding all editable fields of a festival delegate's profile.
 */
class FestivalDelegatesProfileEditScreenView(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    val festival: Festival,
) : BaseFestivalComposeScreenView(context, lifecycleOwner, festival) {

    /**
     * Null means no picture is shown; the picker's select callback replaces it, its remove
     * callback resets it to null, and each change recomposes the picker because this is mutable
     * state.
     */
    var profilePicture: ImagePickerImage? by mutableStateOf(null)

    /**
     * The same instance is handed to ZMSingleImagePicker in ProfilePictureField and to
     * ImagePickerBottomSheet in Content, so the field and the sheet are linked only through this
     * shared object.
     */
    val profilePictureBottomSheetState = ImagePickerBottomSheetState()


    // Profile details
    var firstNameInput: TextFieldValue by mutableStateOf(TextFieldValue())
    /**
     * The prefix uses KeyboardCapitalization.None, unlike the name fields that capitalize
     * sentences, and it is optional.
     */
    var prefixInput: TextFieldValue by mutableStateOf(TextFieldValue())
    /**
     * Together with firstNameInput, this is one of only two inputs that isFormValid checks.
     */
    var lastNameInput: TextFieldValue by mutableStateOf(TextFieldValue())
    var functionInput: TextFieldValue by mutableStateOf(TextFieldValue())
    var companyInput: TextFieldValue by mutableStateOf(TextFieldValue())
    /**
     * Rendered as a multi-line field with a minimum height of 130dp.
     */
    var descriptionInput: TextFieldValue by mutableStateOf(TextFieldValue())
    /**
     * Replaced as a whole list by the selection field's callback; an empty list means no
     * categories are selected.
     */
    var categoriesSelection: List<FestivalDelegateCategory> by mutableStateOf(emptyList())
    
    /**
     * Shown in a disabled field, so the user cannot edit it; its text changes only when code
     * assigns this property.
     */
    var emailInput: TextFieldValue by mutableStateOf(TextFieldValue())

    // Social media fields
    var websiteInput: TextFieldValue by mutableStateOf(TextFieldValue())
    /**
     * Every social media property from here through bandcampInput is rendered through
     * UrlInputField with a URI keyboard. The text is not checked as a URL anywhere in this class.
     */
    var linkedInInput: TextFieldValue by mutableStateOf(TextFieldValue())
    var instagramInput: TextFieldValue by mutableStateOf(TextFieldValue())
    var facebookInput: TextFieldValue by mutableStateOf(TextFieldValue())
    var xInput: TextFieldValue by mutableStateOf(TextFieldValue())
    var tikTokInput: TextFieldValue by mutableStateOf(TextFieldValue())
    var spotifyInput: TextFieldValue by mutableStateOf(TextFieldValue())
    var blueskyInput: TextFieldValue by mutableStateOf(TextFieldValue())
    var threadsInput: TextFieldValue by mutableStateOf(TextFieldValue())
    var bandcampInput: TextFieldValue by mutableStateOf(TextFieldValue())


    /* ---------- Derived State ---------- */
    private val isFormValid by derivedStateOf {
        // derivedStateOf recalculates only when one of the two text values changes. The check is
        // length-only, so whitespace passes: first "Ana" with last "" gives false and a disabled
        // button, but last " " gives true. No other field affects the result.
        firstNameInput.text.isNotEmpty() &&
        lastNameInput.text.isNotEmpty()
    }

    /**
     * Held in a val so the overlay always observes the same instance's isLoading.
     */
    val request = Request()

    /* ---------- Callbacks ---------- */
    var onBackButtonClicked: () -> Unit = {}
    /**
     * Both callbacks are plain vars, not state. Because the click handlers wrap them in lambdas
     * that read the property when clicked, a callback assigned after composition still takes
     * effect without recomposing.
     */
    var onSaveButtonClicked: () -> Unit = {}

    /* ---------- UI ---------- */
    @Composable
    override fun Content() {
        FestivalBackground(festival)

        // The children stack top to bottom as top bar, form and footer; the form's weight lets it
        // take the remaining height, which keeps the footer on screen below it.
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
        ) {
            TopBar()
            // Declared as a ColumnScope extension so it can apply weight(1f) inside this column.
            Form()
            Footer()
        }

        /* ---------- Image Picker ----------*/
        ImagePickerBottomSheet(bottomSheetState = profilePictureBottomSheetState)

        /* Request loading indicator */
        AnimatedLoaderOverlay(isLoading = request.isLoading)
    }

    @Composable
    private fun TopBar() {
        FestivalTopAppBar(
            title = { Text(text = stringResource(R.string.delegates_profile_edit_title)) },
            navigation = {
                NavigationBackButton(onClick = { onBackButtonClicked() })
            }
        )
    }

    @Composable
    private fun ColumnScope.Form() {
        // Scrolling is applied inside the weighted height, and the padding comes after
        // verticalScroll, so it sits inside the scrolling content and scrolls with it.
        Column (
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 18.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Call order sets the on-screen order of the fields. Most text fields request
            // ImeAction.Next, and only BandcampInput, the last one, requests Done.
            ProfilePictureField()
            FirstNameField()
            PrefixField()
            LastNameField()
            FunctionField()
            CompanyField()
            DescriptionField()
            CategoriesField()
            EmailField()
            WebsiteInput()
            LinkedInInput()
            InstagramInput()
            FacebookInput()
            XInput()
            TikTokInput()
            SpotifyInput()
            BlueskyInput()
            ThreadsInput()
            BandcampInput()
        }
    }

    @Composable
    private fun ProfilePictureField() {
        ZMLabeledInputField(
            label = stringResource(R.string.delegates_profile_edit_profile_picture),
            required = false,
        ) {
            // The picker holds no image of its own: it shows profilePicture and reports changes
            // back through these two callbacks.
            ZMSingleImagePicker(
                image = profilePicture,
                onImageSelected = { profilePicture = it },
                onImageRemoved = { profilePicture = null },
                bottomSheetState = profilePictureBottomSheetState,
            )
        }
    }

    @Composable
    private fun FirstNameField() {
        ZMLabeledInputField(
            label = stringResource(R.string.delegates_profile_edit_first_name),
            required = true,
        ) {
            // Required field. Its text, together with lastNameInput, decides whether the save
            // button is enabled.
            ZMBasicTextField(
                value = firstNameInput,
                onValueChange = { firstNameInput = it },
                modifier = Modifier.fillMaxWidth().inputBackground(),
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Sentences,
                    imeAction = ImeAction.Next,
                ),
            )
        }
    }

    @Composable
    private fun PrefixField() {
        ZMLabeledInputField(
            label = stringResource(R.string.delegates_profile_edit_prefix),
            required = false,
        ) {
            // Capitalization is None, so the keyboard does not start this optional field with a
            // capital letter.
            ZMBasicTextField(
                value = prefixInput,
                onValueChange = { prefixInput = it },
                modifier = Modifier.fillMaxWidth().inputBackground(),
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.None,
                    imeAction = ImeAction.Next,
                ),
            )
        }
    }

    @Composable
    private fun LastNameField() {
        ZMLabeledInputField(
            label = stringResource(R.string.delegates_profile_edit_last_name),
            required = true,
        ) {
            // Required field; an empty value disables the save button through isFormValid.
            ZMBasicTextField(
                value = lastNameInput,
                onValueChange = { lastNameInput = it },
                modifier = Modifier.fillMaxWidth().inputBackground(),
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Sentences,
                    imeAction = ImeAction.Next,
                ),
            )
        }
    }

    @Composable
    private fun FunctionField() {
        ZMLabeledInputField(
            label = stringResource(R.string.delegates_profile_edit_function),
            required = false,
        ) {
            // Optional; it uses the same keyboard options as the name fields.
            ZMBasicTextField(
                value = functionInput,
                onValueChange = { functionInput = it },
                modifier = Modifier.fillMaxWidth().inputBackground(),
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Sentences,
                    imeAction = ImeAction.Next,
                ),
            )
        }
    }

    @Composable
    private fun CompanyField() {
        ZMLabeledInputField(
            label = stringResource(R.string.delegates_profile_edit_company),
            required = false,
        ) {
            // Optional; it uses the same keyboard options as the name fields.
            ZMBasicTextField(
                value = companyInput,
                onValueChange = { companyInput = it },
                modifier = Modifier.fillMaxWidth().inputBackground(),
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Sentences,
                    imeAction = ImeAction.Next,
                ),
            )
        }
    }

    @Composable
    private fun DescriptionField() {
        ZMLabeledInputField(
            label = stringResource(R.string.delegates_profile_edit_description),
            required = false,
        ) {
            // Unlike the single-line fields, no imeAction is set here and singleLine is false, so
            // the text can span several lines inside the 130dp minimum height.
            ZMBasicTextField(
                value = descriptionInput,
                onValueChange = { descriptionInput = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .inputBackground()
                    .heightIn(min = 130.dp),
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Sentences,
                ),
                singleLine = false,
            )
        }
    }

    @Composable
    private fun CategoriesField() {
        ZMLabeledInputField(
            label = stringResource(R.string.delegates_profile_edit_categories),
            required = false,
        ) {
            // Controlled field: it shows categoriesSelection and changes it only through
            // onSelectionChanged; festival is passed through unchanged.
            FestivalDelegatesCategorySelectionField(
                festival = festival,
                selection = categoriesSelection,
                onSelectionChanged = { categoriesSelection = it },
            )
        }
    }

    @Composable
    private fun EmailField() {
        ZMLabeledInputField(
            label = stringResource(R.string.delegates_profile_edit_email),
            required = false,
        ) {
            // enabled = false and no keyboard options, since the field never takes input here.
            ZMBasicTextField(
                value = emailInput,
                onValueChange = { emailInput = it },
                modifier = Modifier.fillMaxWidth().inputBackground(),
                enabled = false,
            )
        }
    }

    // Generic helper for URL input fields
    @Composable
    private fun UrlInputField(
        label: String,
        value: TextFieldValue,
        onValueChange: (TextFieldValue) -> Unit,
        imeAction: ImeAction = ImeAction.Next,
    ) {
        // All URL fields are optional. imeAction defaults to Next so focus can move on, and only
        // the final field overrides it.
        ZMLabeledInputField(label = label, required = false) {
            ZMBasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.fillMaxWidth().inputBackground(),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Uri,
                    imeAction = imeAction,
                ),
            )
        }
    }

    @Composable
    private fun WebsiteInput() {
        // Each wrapper below only binds a label string and one state property to UrlInputField;
        // adding another link field means adding a property, a wrapper like this, and a call in
        // Form.
        UrlInputField(
            label = stringResource(R.string.delegates_profile_edit_website),
            value = websiteInput,
            onValueChange = { websiteInput = it }
        )
    }

    @Composable
    private fun LinkedInInput() {
        UrlInputField(
            label = stringResource(R.string.delegates_profile_edit_linkedin),
            value = linkedInInput,
            onValueChange = { linkedInInput = it }
        )
    }

    @Composable
    private fun InstagramInput() {
        UrlInputField(
            label = stringResource(R.string.delegates_profile_edit_instagram),
            value = instagramInput,
            onValueChange = { instagramInput = it }
        )
    }

    @Composable
    private fun FacebookInput() {
        UrlInputField(
            label = stringResource(R.string.delegates_profile_edit_facebook),
            value = facebookInput,
            onValueChange = { facebookInput = it }
        )
    }

    @Composable
    private fun XInput() {
        UrlInputField(
            label = stringResource(R.string.delegates_profile_edit_x),
            value = xInput,
            onValueChange = { xInput = it }
        )
    }

    @Composable
    private fun TikTokInput() {
        UrlInputField(
            label = stringResource(R.string.delegates_profile_edit_tiktok),
            value = tikTokInput,
            onValueChange = { tikTokInput = it }
        )
    }

    @Composable
    private fun SpotifyInput() {
        UrlInputField(
            label = stringResource(R.string.delegates_profile_edit_spotify),
            value = spotifyInput,
            onValueChange = { spotifyInput = it }
        )
    }

    @Composable
    private fun BlueskyInput() {
        UrlInputField(
            label = stringResource(R.string.delegates_profile_edit_bluesky),
            value = blueskyInput,
            onValueChange = { blueskyInput = it }
        )
    }

    @Composable
    private fun ThreadsInput() {
        UrlInputField(
            label = stringResource(R.string.delegates_profile_edit_threads),
            value = threadsInput,
            onValueChange = { threadsInput = it }
        )
    }

    @Composable
    private fun BandcampInput() {
        // Done instead of the default Next, because this is the last input in the form.
        UrlInputField(
            label = stringResource(R.string.delegates_profile_edit_bandcamp),
            value = bandcampInput,
            onValueChange = { bandcampInput = it },
            imeAction = ImeAction.Done
        )
    }

    @Composable
    private fun Footer() {
        // Read during composition, because a CompositionLocal cannot be read inside the onClick
        // lambda.
        val focusManager = LocalFocusManager.current
        // Focus is cleared before the save callback runs, so no text field stays focused while
        // saving. The button's enabled flag follows isFormValid and updates as the two name fields
        // change.
        ZMButton(
            onClick = {
                focusManager.clearFocus()
                onSaveButtonClicked()
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            enabled = isFormValid,
        ) {
            Text(text = stringResource(R.string.delegates_profile_edit_save))
        }
    }
}
