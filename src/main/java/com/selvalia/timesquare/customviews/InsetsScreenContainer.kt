package com.selvalia.timesquare.customviews

import android.content.Context
import android.view.WindowInsets
import nl.galdelor.viewnavigation.ScreenContainer

/**
 * A screen container that hands the window insets to every screen view it holds, so a screen
 * coming in during a transition gets them too, not only the first child.
 */
class InsetsScreenContainer(context: Context) : ScreenContainer(context) {
    override fun dispatchApplyWindowInsets(insets: WindowInsets): WindowInsets {
        for (i in 0 until childCount) getChildAt(i).dispatchApplyWindowInsets(insets)
        return insets
    }
}
