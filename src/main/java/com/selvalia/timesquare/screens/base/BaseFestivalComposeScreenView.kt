/*
 * Base for Compose screens tied to one festival. It wraps the subclass's Content() in that
 * festival's dynamic design and a white default content color, filling the whole screen from the
 * top-left corner.
 */
package com.selvalia.timesquare.screens.base

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.LifecycleOwner
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.utils.FestivalDesignManager

abstract class BaseFestivalComposeScreenView(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        festival: Festival,
) : BaseComposeScreenView(context, lifecycleOwner) {
    /**
     * The design manager is created on first access in View() and reused for the life of this
     * view, so the festival's design is built once rather than on every recomposition.
     */
    private val designManager by lazy { FestivalDesignManager(festival) }

    @Composable
    override fun View() {
        // Anything inside Content() that reads localDynamicDesign gets this festival's design.
        // Text and icons default to white unless they set their own color.
        CompositionLocalProvider(
                localDynamicDesign provides designManager.composeDynamicDesign,
                LocalContentColor provides Color.White
        ) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                Content()
            }
        }
    }

    /**
     * Subclasses put their UI here. It is composed only through View(), which supplies the design
     * locals.
     */
    @Composable
    abstract fun Content()
}
