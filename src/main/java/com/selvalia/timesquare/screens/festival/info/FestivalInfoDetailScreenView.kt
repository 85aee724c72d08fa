/*
 * Builds the views for one info item, and leaves their content and visibility to the screen that
 * uses it. A FrameLayout stacks five layers in the order they are added: the festival background,
 * a scrolling column with the item itself, the fullscreen photo, the toolbar and a centred
 * progress wheel. Each later layer draws over the earlier ones. The play button, the location
 * block, both pagination buttons with their row, the fullscreen photo and the progress wheel all
 * start hidden.
 */
package com.selvalia.timesquare.screens.festival.info

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.pnikosis.materialishprogress.ProgressWheel
import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.FestivalBackgroundView
import com.selvalia.timesquare.customviews.RouteButton
import com.selvalia.timesquare.screens.base.ToolbarScreenView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent

/**
 * One info item: a header image (with a play button over it for a video), the title, the HTML text
 * and, for a location, its titles and route button; below them the previous / next buttons. A
 * fullscreen photo covers the page for the fullscreen type.
 */
class FestivalInfoDetailScreenView(context: Context) : FrameLayout(context), ToolbarScreenView {

    /**
     * Short alias for the wrap-content size used in the layout params below.
     */
    private val wrapContent = LinearLayout.LayoutParams.WRAP_CONTENT

    val backgroundImageView = FestivalBackgroundView(context)
    override val toolbar = Toolbar(context)

    /**
     * Center crop fills the fixed 220dp height and cuts off whatever sticks out, instead of
     * leaving bars.
     */
    val headerImageView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    val playImageView = ImageView(context).apply {
        setImageResource(android.R.drawable.ic_media_play)
        contentDescription = context.getString(R.string.play_video)
        visibility = View.GONE
    }
    val imageAndVideoFrameLayout = FrameLayout(context).apply {
        addView(headerImageView, LayoutParams(matchParent, context.dip(220)))
        // A 64dp square centred over the header, so it sits on the image at any screen width.
        addView(playImageView, LayoutParams(context.dip(64), context.dip(64), Gravity.CENTER))
    }

    val titleTextView = TextView(context).apply { textSize = 24f }
    val textTextView = TextView(context).apply { textSize = 16f }

    val locationFestivalTitleTextView = TextView(context).apply { textSize = 18f }
    val locationTitleTextView = TextView(context).apply { textSize = 15f }
    val routeTSImageButton = RouteButton(context)
    /**
     * Starts hidden and holds the two titles above a route button 40dp high.
     */
    val locationInformationLinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        visibility = View.GONE
        addView(locationFestivalTitleTextView)
        addView(locationTitleTextView)
        addView(routeTSImageButton, LinearLayout.LayoutParams(wrapContent, context.dip(40)))
    }

    /**
     * The previous button carries its icon at the start and the next button at the end; 0 means no
     * drawable on that side.
     */
    val paginationPreviousButton = paginationButton(R.string.pagination_previous, android.R.drawable.ic_media_previous, 0)
    val paginationNextButton = paginationButton(R.string.pagination_next, 0, android.R.drawable.ic_media_next)
    val paginationButtonsLinearLayout = LinearLayout(context).apply {
        visibility = View.GONE
        // Width 0 with weight 1 gives each button half the row. When one is gone, the other takes
        // the whole row, because a gone view gets no share of the weight.
        addView(paginationPreviousButton, LinearLayout.LayoutParams(0, wrapContent, 1f))
        addView(paginationNextButton, LinearLayout.LayoutParams(0, wrapContent, 1f))
    }

    /**
     * FIT_CENTER scales the whole photo down to fit, unlike the cropped header.
     */
    val fullscreenPhotoView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.FIT_CENTER
        visibility = View.GONE
    }
    val progressWheel = ProgressWheel(context).apply { visibility = View.GONE }

    init {
        val margin = context.dip(12)
        addView(backgroundImageView, LayoutParams(matchParent, matchParent))
        addView(ScrollView(context).apply {
            addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                // The 56dp top padding matches the toolbar's height, so the header does not start
                // under the toolbar drawn on top.
                setPadding(0, context.dip(56), 0, margin)
                addView(imageAndVideoFrameLayout)
                addView(titleTextView, LinearLayout.LayoutParams(matchParent, wrapContent))
                addView(textTextView, LinearLayout.LayoutParams(matchParent, wrapContent).apply { setMargins(margin, margin, margin, margin) })
                addView(locationInformationLinearLayout, LinearLayout.LayoutParams(matchParent, wrapContent).apply { setMargins(margin, 0, margin, margin) })
                addView(paginationButtonsLinearLayout, LinearLayout.LayoutParams(matchParent, wrapContent))
            })
        }, LayoutParams(matchParent, matchParent))
        // Added after the scroll view, so when shown it covers the whole page. It comes before the
        // toolbar, which stays usable on top of it.
        addView(fullscreenPhotoView, LayoutParams(matchParent, matchParent))
        addView(toolbar, LayoutParams(matchParent, context.dip(56)))
        // Added last, so the 48dp wheel draws over every other layer.
        addView(progressWheel, LayoutParams(context.dip(48), context.dip(48), Gravity.CENTER))
    }

    /**
     * Returns a hidden, centred text button with 12dp padding. The screen must show each button as
     * well as their row.
     */
    private fun paginationButton(textId: Int, startIcon: Int, endIcon: Int) = TextView(context).apply {
        setText(textId)
        gravity = Gravity.CENTER
        visibility = View.GONE
        // Relative drawables follow the layout direction, so start and end swap sides in
        // right-to-left languages.
        setCompoundDrawablesRelativeWithIntrinsicBounds(startIcon, 0, endIcon, 0)
        setPadding(context.dip(12), context.dip(12), context.dip(12), context.dip(12))
    }
}
