/*
 * Defines a loading spinner for use inside AnimatedVisibility content.
 */
package com.selvalia.timesquare.widgets

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * animateEnterExit needs the AnimatedVisibilityScope receiver, so this lambda can only be used
 * within AnimatedVisibility. The spinner adds no enter animation of its own, fades out over 700
 * ms, and sits 4 dp below the content above it.
 */
val lazyListLoadingIndicator: @Composable AnimatedVisibilityScope.() -> Unit = { CircularProgressIndicator(modifier = Modifier.padding(top = 4.dp).animateEnterExit(enter = EnterTransition.None, exit = fadeOut(animationSpec = tween(durationMillis = 700)))) }
