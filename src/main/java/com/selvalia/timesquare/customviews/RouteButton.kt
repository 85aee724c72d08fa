/*
 * Sets the fixed parts of the button once when it is built (label, directions icon, spacing) and
 * leaves colours, the rounded background and the font to updateDesign, which a caller runs once
 * the design is known and again whenever it changes.
 */
package com.selvalia.timesquare.customviews

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import androidx.appcompat.widget.AppCompatButton
import androidx.core.widget.TextViewCompat
import com.selvalia.timesquare.R
import org.jetbrains.anko.dip

/**
 * The button that opens the route to a location: a route icon and its label on a rounded background.
 */
class RouteButton(context: Context) : AppCompatButton(context) {
    init {
        setText(R.string.route)
        isAllCaps = false
        setCompoundDrawablesRelativeWithIntrinsicBounds(android.R.drawable.ic_menu_directions, 0, 0, 0)
        compoundDrawablePadding = context.dip(8)
        setPadding(context.dip(16), 0, context.dip(16), 0)
    }

    fun updateDesign(backgroundColor: Int, iconAndTextColor: Int, font: Typeface) {
        // A fresh drawable on each call, so no earlier colour or shape carries over.
        background = GradientDrawable().apply {
            setColor(backgroundColor)
            cornerRadius = context.dip(20).toFloat()
        }
        setTextColor(iconAndTextColor)
        // Tints the start icon with the text colour, so icon and label share one colour.
        TextViewCompat.setCompoundDrawableTintList(this, ColorStateList.valueOf(iconAndTextColor))
        typeface = font
    }
}
