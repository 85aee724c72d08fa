/*
 * Builds the view of a text page. It has the festival background, a scrolling column with a 24sp
 * title and a 16sp body with 16dp margins, the 56dp toolbar, and a 48dp progress wheel centred
 * over everything. The wheel starts hidden. spinAndShow and stopSpinningAndHide pair its
 * visibility with its spinning, so a screen switches both with one call.
 */
package com.selvalia.timesquare.screens.festival.textpage

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.pnikosis.materialishprogress.ProgressWheel
import com.selvalia.timesquare.customviews.FestivalBackgroundView
import com.selvalia.timesquare.screens.base.ToolbarScreenView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent

/**
 * A title and an HTML text below the toolbar, over the festival background, with a loader.
 */
class FestivalTextPageScreenView(context: Context) : FrameLayout(context), ToolbarScreenView {

    val backgroundImageView = FestivalBackgroundView(context)
    override val toolbar = Toolbar(context)
    val titleTextView = TextView(context).apply { textSize = 24f }
    val textTextView = TextView(context).apply { textSize = 16f }
    val progressWheel = ProgressWheel(context).apply { visibility = View.GONE }

    init {
        addView(backgroundImageView, LayoutParams(matchParent, matchParent))
        addView(ScrollView(context).apply {
            addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(titleTextView, LinearLayout.LayoutParams(matchParent, LinearLayout.LayoutParams.WRAP_CONTENT))
                addView(textTextView, LinearLayout.LayoutParams(matchParent, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                    val margin = context.dip(16)
                    setMargins(margin, margin, margin, margin)
                })
            })
        }, LayoutParams(matchParent, matchParent))
        addView(toolbar, LayoutParams(matchParent, context.dip(56)))
        // The wheel is added last, so it draws above both the toolbar and the text.
        addView(progressWheel, LayoutParams(context.dip(48), context.dip(48), Gravity.CENTER))
    }
}

/**
 * The wheel is made visible before it starts spinning.
 */
fun ProgressWheel.spinAndShow() {
    visibility = View.VISIBLE
    spin()
}

/**
 * Spinning stops before the wheel is hidden, the reverse of the order in spinAndShow.
 */
fun ProgressWheel.stopSpinningAndHide() {
    stopSpinning()
    visibility = View.GONE
}
