package com.selvalia.timesquare.widgets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.selvalia.timesquare.R

/**
 * Top-level values, so each lambda is created once and the same instance is reused on every
 * recomposition.
 */
val lambda1: @Composable () -> Unit = { Text(text = stringResource(R.string.placeholder)) }
val lambda2: @Composable () -> Unit = { Text(text = stringResource(R.string.placeholder)) }
val lambda3: @Composable RowScope.() -> Unit = { ThemeToggle(null) }
