/*
 * Holds two Compose pieces: a checkbox with a label beside it, and a text with one tappable link
 * inside it. Both take their accent colour from the current dynamic design.
 */
package com.selvalia.timesquare.widgets

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import com.selvalia.timesquare.screens.base.localDynamicDesign

/**
 * A check box with its label beside it; only the box itself toggles.
 */
@Composable
fun ZMLabeledCheckBox(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    label: @Composable () -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The label sits outside the Checkbox, so only the box handles taps; an unchecked box
        // takes the surrounding content colour for its border.
        Checkbox(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = CheckboxDefaults.colors(checkedColor = localDynamicDesign.current.accentColor, uncheckedColor = LocalContentColor.current),
        )
        label()
    }
}

/**
 * Text in which the first occurrence of clickableText is an underlined link that calls onClick.
 */
@Composable
fun ZMClickableText(
    text: String,
    clickableText: String,
    onClick: () -> Unit,
) {
    // indexOf finds only the first occurrence and returns -1 when there is none. For example, text
    // "Accept the terms" with clickableText "terms" gives start 11: "Accept the " stays plain,
    // "terms" becomes the link, and the rest is empty.
    val start = text.indexOf(clickableText)
    val linkStyle = TextLinkStyles(SpanStyle(color = localDynamicDesign.current.accentColor, textDecoration = TextDecoration.Underline))
    Text(
        text = buildAnnotatedString {
            // When clickableText does not occur, the whole text is shown without a link. An empty
            // clickableText gives start 0 and a zero-length link.
            if (start < 0) {
                append(text)
            } else {
                append(text.substring(0, start))
                withLink(LinkAnnotation.Clickable(clickableText, linkStyle) { onClick() }) { append(clickableText) }
                append(text.substring(start + clickableText.length))
            }
        }
    )
}
