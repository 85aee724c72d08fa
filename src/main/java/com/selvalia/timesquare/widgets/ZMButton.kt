/*
 * Wraps the Material 3 Button so that it fills with the design's accent colour and draws its
 * content in the design's background colour. The disabled colours stay the library defaults.
 */
package com.selvalia.timesquare.widgets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.selvalia.timesquare.screens.base.localDynamicDesign

/**
 * The app's main button, in the design's accent colour; a disabled one is greyed out.
 */
@Composable
fun ZMButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable RowScope.() -> Unit,
) {
    // The design is read during composition, so the button follows whichever localDynamicDesign is
    // provided above it.
    val design = localDynamicDesign.current
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        colors = ButtonDefaults.buttonColors(containerColor = design.accentColor, contentColor = design.backgroundColor),
        content = content,
    )
}
