package com.selvalia.timesquare.widgets

import androidx.compose.runtime.Composable

/**
 * Adds no decoration. innerTextField must still be called exactly once, or the editable field is
 * not drawn.
 */
val textFieldLambda1: @Composable (@Composable () -> Unit) -> Unit = { innerTextField -> innerTextField() }
