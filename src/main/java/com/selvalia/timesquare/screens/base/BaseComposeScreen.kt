package com.selvalia.timesquare.screens.base

import android.content.Context
import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import com.selvalia.timesquare.utils.DynamicDesign

/**
 * The design Compose views draw with; outside a festival it is the app's own.
 */
val localDynamicDesign = staticCompositionLocalOf { DynamicDesign() }

abstract class BaseComposeScreen<V : BaseComposeScreenView> : BaseScreen<V>()

/**
 * A screen view drawn by Compose. Its composition lives as long as the owner, the screen, so state
 * survives while another screen covers it.
 */
abstract class BaseComposeScreenView(
    context: Context,
    lifecycleOwner: LifecycleOwner,
) : FrameLayout(context) {

    init {
        addView(ComposeView(context).apply {
            setViewTreeLifecycleOwner(lifecycleOwner)
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnLifecycleDestroyed(lifecycleOwner))
            setContent { View() }
        })
    }

    @Composable
    abstract fun View()
}
