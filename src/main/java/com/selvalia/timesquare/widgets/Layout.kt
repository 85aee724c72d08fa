/*
 * Holds small Compose pieces shared by screens: a fixed-height spacer, a fading full-screen
 * loading overlay, and a festival background colour.
 */
package com.selvalia.timesquare.widgets

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.screens.base.localDynamicDesign
import com.selvalia.timesquare.utils.DesignManager

@Composable
fun VerticalSpacer(height: Dp) {
    Spacer(Modifier.height(height))
}

/**
 * Dims what is below and blocks its touches while loading, with a spinner in the middle.
 */
@Composable
fun AnimatedLoaderOverlay(isLoading: Boolean) {
    // The overlay fades in and out with isLoading and stays in the composition only while it is
    // shown.
    AnimatedVisibility(visible = isLoading, enter = fadeIn(), exit = fadeOut()) {
        // The clickable has an empty handler and no indication, so it takes every tap without a
        // ripple, and nothing below the overlay reacts while it shows.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.5f))
                .clickable(remember { MutableInteractionSource() }, indication = null) {},
            contentAlignment = Alignment.Center,
        ) {
            // The spinner takes the accent colour of the nearest provided dynamic design.
            CircularProgressIndicator(color = localDynamicDesign.current.accentColor)
        }
    }
}

/** The festival's background colour, filling the screen. */
@Composable
fun FestivalBackground(festival: Festival) {
    // getFestivalDesignManager creates a manager the first time it sees an id; that manager reads
    // the design stored with the festival and falls back to the app colour when there is none.
    val color = DesignManager.shared.getFestivalDesignManager(festival.id).backgroundColor
    Box(Modifier.fillMaxSize().background(Color(color)))
}
