/*
 * Provides a top app bar with a transparent container, whose title and icons take the surrounding
 * content colour. It also provides reusable back and theme-toggle buttons. The default actions
 * call ThemeToggle with null, so the bar shows no action unless the caller passes its own actions.
 */
package com.selvalia.timesquare.widgets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

import com.selvalia.timesquare.R

/**
 * placeholderTitle and placeholderText render the same placeholder string resource. They differ
 * only in name.
 */
val placeholderTitle: @Composable () -> Unit = { Text(text = stringResource(R.string.placeholder)) }
val placeholderText: @Composable () -> Unit = { Text(text = stringResource(R.string.placeholder)) }
/**
 * Passing null means ThemeToggle emits nothing, which leaves the default action slot empty.
 */
val themeToggleActions: @Composable RowScope.() -> Unit = { ThemeToggle(null) }

/**
 * A transparent top bar over the festival background. The actions default to the theme toggle.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FestivalTopAppBar(
    title: @Composable () -> Unit,
    navigation: @Composable () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = themeToggleActions,
) {
    // All content colours are read from LocalContentColor while the bar composes. The title and
    // icons therefore follow whatever colour the enclosing content provides, so changing the
    // parent colour restyles the bar.
    TopAppBar(
        title = title,
        navigationIcon = navigation,
        actions = actions,
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = Color.Transparent,
            titleContentColor = LocalContentColor.current,
            navigationIconContentColor = LocalContentColor.current,
            actionIconContentColor = LocalContentColor.current,
        ),
    )
}

/**
 * Switches the theme through onToggle; without a handler there is nothing to switch, so nothing shows.
 */
@Composable
fun ThemeToggle(onToggle: (() -> Unit)?) {
    // With a null handler no IconButton is emitted at all, so neither space nor a touch target is
    // reserved.
    if (onToggle != null) {
        IconButton(onClick = onToggle) {
            Icon(Icons.Filled.Settings, contentDescription = stringResource(R.string.theme_toggle))
        }
    }
}

@Composable
fun NavigationBackButton(onClick: () -> Unit) {
    // The AutoMirrored arrow flips in right-to-left layouts. The click is passed straight to the
    // caller.
    IconButton(onClick = onClick) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
    }
}
