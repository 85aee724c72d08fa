package nl.galdelor.viewnavigation.transitions

import android.animation.Animator
import android.view.View
import nl.galdelor.viewnavigation.Direction

/**
 * Animates the change from one screen's view to the next. Both views are in the container while it
 * runs; the callback tells the navigator when the old view can be removed.
 */
interface Transition {

  fun animate(from: View, to: View, direction: Direction, callback: Callback): Animator

  interface Callback {
    fun onAnimationEnd()
  }
}
