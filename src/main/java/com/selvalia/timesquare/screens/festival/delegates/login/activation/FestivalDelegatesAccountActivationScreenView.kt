/*
 * Lays out the activation form over the festival background, with the toolbar on top. The screen
 * reads the code field, wires the button and switches the error text on and off; this class only
 * builds the views.
 */
package com.selvalia.timesquare.screens.festival.delegates.login.activation

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.FestivalBackgroundView
import com.selvalia.timesquare.screens.base.ToolbarScreenView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent

class FestivalDelegatesAccountActivationScreenView(context: Context) : FrameLayout(context), ToolbarScreenView {

    override val toolbar = Toolbar(context).apply { setTitleTextColor(Color.WHITE) }
    val backgroundImageView = FestivalBackgroundView(context)
    val codeEditText = EditText(context).apply {
        setHint(R.string.delegates_activation_code)
        setTextColor(Color.WHITE)
        setHintTextColor(Color.LTGRAY)
        // The visible-password variation keeps the code readable while stopping the keyboard from
        // offering suggestions or autocorrecting it.
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
    }
    val activateButton = Button(context).apply { setText(R.string.delegates_activation_activate) }
    val errorTextView = TextView(context).apply {
        setText(R.string.delegates_activation_error)
        setTextColor(Color.rgb(255, 138, 128))
        // Hidden until the screen shows it after a failed check.
        visibility = View.GONE
    }

    init {
        val padding = context.dip(16)
        // FrameLayout draws its children in the order they are added: the background, then the
        // form, then the toolbar on top.
        addView(backgroundImageView, LayoutParams(matchParent, matchParent))
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // The top padding of 72dp is the 56dp toolbar plus the 16dp padding, so the form
            // starts below the toolbar that covers it.
            setPadding(padding, context.dip(72), padding, padding)
            addView(TextView(context).apply {
                setText(R.string.delegates_activation_message)
                setTextColor(Color.WHITE)
            })
            addView(codeEditText)
            addView(errorTextView)
            addView(activateButton)
        }, LayoutParams(matchParent, matchParent))
        addView(toolbar, LayoutParams(matchParent, context.dip(56)))
    }
}
