/*
 * Holds a bottom sheet for choosing an image, and the state object that drives it. A picker calls
 * show with its handlers; show stores them and sets isVisible. The composable reads that state,
 * fades the sheet in, and routes the user's choice back through the stored handlers. Every option
 * hides the sheet first. A gallery choice arrives later through the activity result launcher and
 * becomes a Picked image. When the system picker returns null, nothing is called.
 */
package com.selvalia.timesquare.widgets.imagepicker.bottomsheet

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.selvalia.timesquare.R
import com.selvalia.timesquare.screens.base.localDynamicDesign
import com.selvalia.timesquare.widgets.imagepicker.ImagePickerImage

/**
 * Whether the sheet shows, and where its choice goes. A picker shows it with its own handlers.
 */
class ImagePickerBottomSheetState {
    /**
     * isVisible is snapshot state, so changing it recomposes the sheet; only show and hide can
     * change it.
     */
    var isVisible by mutableStateOf(false)
        private set

    /**
     * The handlers are plain fields, not state. show sets them before it sets isVisible, so the
     * recomposition that isVisible triggers already reads the new handlers.
     */
    internal var onImagePicked: (ImagePickerImage) -> Unit = {}
        private set
    internal var onImageRemoved: (() -> Unit)? = null
        private set

    /** Without onImageRemoved the sheet offers no remove option. */
    fun show(onImagePicked: (ImagePickerImage) -> Unit, onImageRemoved: (() -> Unit)?) {
        this.onImagePicked = onImagePicked
        this.onImageRemoved = onImageRemoved
        isVisible = true
    }

    fun hide() {
        isVisible = false
    }
}

/**
 * The sheet over the bottom of the screen: pick an image from the gallery, remove the current one,
 * or cancel. A tap beside it cancels too.
 */
@Composable
fun ImagePickerBottomSheet(bottomSheetState: ImagePickerBottomSheetState) {
    // The launcher sits outside AnimatedVisibility, so it outlives the sheet being hidden. Its
    // result comes after hide and still reaches the handler stored by the last show.
    val galleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { bottomSheetState.onImagePicked(ImagePickerImage.Picked(it)) }
    }

    AnimatedVisibility(visible = bottomSheetState.isVisible, enter = fadeIn(), exit = fadeOut()) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.5f))
                .clickable { bottomSheetState.hide() },
            contentAlignment = Alignment.BottomCenter,
        ) {
            // navigationBarsPadding keeps the buttons above the system navigation bar.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(localDynamicDesign.current.backgroundColor, RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                    .navigationBarsPadding()
                    .padding(16.dp),
            ) {
                TextButton(onClick = {
                    bottomSheetState.hide()
                    galleryLauncher.launch("image/*")
                }) { Text(stringResource(R.string.image_picker_gallery)) }
                // The remove option appears only when the last show received a non-null remove
                // handler.
                bottomSheetState.onImageRemoved?.let { remove ->
                    TextButton(onClick = {
                        bottomSheetState.hide()
                        remove()
                    }) { Text(stringResource(R.string.image_picker_remove)) }
                }
                // Cancel only hides the sheet; it calls neither handler.
                TextButton(onClick = { bottomSheetState.hide() }) { Text(stringResource(R.string.cancel)) }
            }
        }
    }
}
