package nl.galdelor.viewnavigation

import android.content.Context
import android.widget.FrameLayout

/**
 * Holds the view of the screen on top; during a transition it holds the leaving view too.
 */
open class ScreenContainer(context: Context) : FrameLayout(context)
