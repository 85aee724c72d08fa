/*
 * Wraps BasicTextField so that its text and cursor follow LocalContentColor. It also supplies a
 * lighter rounded background modifier for inputs and a column that puts a label above any input.
 * By default the field has no decoration, and it is single-line unless the caller says otherwise.
 */
package com.selvalia.timesquare.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * BasicTextField expects the decoration box to call innerTextField. This one only calls it, adding
 * no label, placeholder or border.
 */
val noDecorationBox: @Composable (@Composable () -> Unit) -> Unit = { innerTextField -> innerTextField() }

/**
 * A text field in the current content colour, with no decoration unless one is given.
 */
@Composable
fun ZMBasicTextField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    singleLine: Boolean = true,
    enabled: Boolean = true,
    decorationBox: @Composable (@Composable () -> Unit) -> Unit = noDecorationBox,
) {
    // When the field is disabled, the text drops to 60% of the content colour's alpha: an opaque
    // white becomes 0.6 alpha. The cursor keeps the full colour, and the font size is fixed at 16
    // sp.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        enabled = enabled,
        textStyle = TextStyle(color = LocalContentColor.current.copy(alpha = if (enabled) 1f else 0.6f), fontSize = 16.sp),
        keyboardOptions = keyboardOptions,
        singleLine = singleLine,
        cursorBrush = SolidColor(LocalContentColor.current),
        decorationBox = decorationBox,
    )
}

/** The rounded, lighter field behind an input. */
fun Modifier.inputBackground() = background(Color.White.copy(alpha = 0.12f), RoundedCornerShape(8.dp)).padding(12.dp)

/**
 * An input with its label above it; a required one is marked with an asterisk.
 */
@Composable
fun ZMLabeledInputField(
    label: String,
    required: Boolean,
    content: @Composable () -> Unit,
) {
    // Leaves 6 dp between the label and the input.
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // A required label "Name" is shown as "Name *". An optional one is shown unchanged.
        Text(text = if (required) "$label *" else label, fontSize = 14.sp)
        content()
    }
}
