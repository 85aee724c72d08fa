/*
 * Lays out an info screen as three layers: the festival background, a scrolling vertical list, and
 * the toolbar on top. Screens fill the list either with one row per item through showItems or with
 * one arbitrary view through showContent. Each of these calls clears the list first, so a second
 * call replaces what the first one showed.
 */
package com.selvalia.timesquare.screens.festival.info

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.widget.Toolbar
import com.selvalia.timesquare.customviews.FestivalBackgroundView
import com.selvalia.timesquare.extensions.addListRow
import com.selvalia.timesquare.models.realm.festival.FestivalInfo
import com.selvalia.timesquare.screens.base.ToolbarScreenView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent

/**
 * A list of info items by title under the toolbar; both the festival app and an item's children
 * are shown in it.
 */
class FestivalInfoListScreenView(context: Context) : FrameLayout(context), ToolbarScreenView {

    override val toolbar = Toolbar(context).apply { setTitleTextColor(Color.WHITE) }
    val backgroundImageView = FestivalBackgroundView(context)
    private val listLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        // The 56dp top padding equals the toolbar height set in init, so the first row starts
        // below the toolbar that overlaps the list; change both together.
        setPadding(0, context.dip(56), 0, 0)
    }

    init {
        addView(backgroundImageView, LayoutParams(matchParent, matchParent))
        // The list is added before the toolbar because a FrameLayout draws later children on top,
        // which keeps the toolbar visible above the scrolled content.
        addView(ScrollView(context).apply { addView(listLayout) }, LayoutParams(matchParent, matchParent))
        addView(toolbar, LayoutParams(matchParent, context.dip(56)))
    }

    fun showContent(content: View) {
        listLayout.removeAllViews()
        listLayout.addView(content)
    }

    fun showItems(items: List<FestivalInfo>, onItemClicked: (FestivalInfo) -> Unit) {
        listLayout.removeAllViews()
        // Each row's click lambda captures its own item, so the caller gets the tapped item back
        // without looking up an index.
        items.forEach { item -> listLayout.addListRow(item.title) { onItemClicked(item) } }
    }
}
