/*
 * Shows a 96dp round image slot that displays either the current image or a person icon, and hands
 * taps to the shared bottom sheet. The picker keeps no state of its own. The caller owns image and
 * updates it when the sheet calls back onImageSelected or onImageRemoved.
 */
package com.selvalia.timesquare.widgets.imagepicker

import android.widget.ImageView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.fallback
import com.selvalia.timesquare.extensions.fitCenterCrop
import com.selvalia.timesquare.widgets.imagepicker.bottomsheet.ImagePickerBottomSheetState
import com.squareup.picasso.Picasso

/**
 * One round image; a tap opens the bottom sheet to pick another, or to remove the one shown.
 */
@Composable
fun ZMSingleImagePicker(
    image: ImagePickerImage?,
    onImageSelected: (ImagePickerImage) -> Unit,
    onImageRemoved: () -> Unit,
    bottomSheetState: ImagePickerBottomSheetState,
) {
    val description = stringResource(R.string.image_picker_choose)
    Box(
        modifier = Modifier
            .size(96.dp)
            .clip(CircleShape)
            .background(Color.White.copy(alpha = 0.12f))
            .clickable(onClickLabel = description) {
                // The remove handler is passed only while an image is shown, so the sheet offers
                // removal only then.
                bottomSheetState.show(onImageSelected, if (image != null) onImageRemoved else null)
            },
        contentAlignment = Alignment.Center,
    ) {
        if (image != null) {
            // The image goes through Picasso into a classic ImageView hosted by AndroidView.
            // Remote images load from their url and picked images from their device uri, both read
            // through the common uri property.
            AndroidView(
                factory = { ImageView(it) },
                modifier = Modifier.fillMaxSize(),
                update = { Picasso.get().load(image.uri).fitCenterCrop().fallback(R.drawable.placeholder_image).into(it) },
            )
        } else {
            // The same string labels the click action and describes the icon for accessibility.
            Icon(Icons.Filled.Person, contentDescription = description)
        }
    }
}
