package com.selvalia.timesquare.widgets.imagepicker

import android.net.Uri

/**
 * The image a picker shows: one already on the server, or one picked on this device and not sent yet.
 */
sealed class ImagePickerImage {
    abstract val uri: Uri

    data class Remote(val url: String) : ImagePickerImage() {
        override val uri: Uri get() = Uri.parse(url)
    }

    data class Picked(override val uri: Uri) : ImagePickerImage()
}
