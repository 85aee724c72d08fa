/*
 * Slides two sibling views horizontally by the parent's width, both at once, for a navigation
 * change. Direction decides which view moves in front and which is pushed behind. Both moves run
 * in one eased AnimatorSet, and the given callback is told when it ends.
 */
package nl.galdelor.viewnavigation.transitions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import nl.galdelor.viewnavigation.Direction
import nl.galdelor.viewnavigation.animations.Ease
import nl.galdelor.viewnavigation.animations.EasingInterpolator

class SlideTransition : Transition {

  override fun animate(from: View, to: View, direction: Direction, callback: Transition.Callback): Animator {
    // from must already sit inside a ViewGroup, or this cast throws.
    val parent = from.parent as ViewGroup
    val viewToBack = if (direction == Direction.FORWARD) from else to
    val viewToFront = if (direction == Direction.FORWARD) to else from

    // With width 1080, FORWARD moves the front view from 1080 to 0 and the back view from 0 to
    // -1080. BACKWARD reverses both arrays, so each view goes back to where FORWARD started it.
    val fromTo = floatArrayOf(parent.width.toFloat(), 0f)
    if (direction == Direction.BACKWARD) fromTo.reverse()
    val fromToBackView = floatArrayOf(0f, -parent.width.toFloat())
    if (direction == Direction.BACKWARD) fromToBackView.reverse()
    val translationXBack = ObjectAnimator.ofFloat(viewToBack, "translationX", fromToBackView[0], fromToBackView[1])
    val translationXFront = ObjectAnimator.ofFloat(viewToFront, "translationX", fromTo[0], fromTo[1])

    val animator = AnimatorSet().apply {
      duration = 350L
      interpolator = EasingInterpolator(Ease.CUBIC_OUT)
      addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
          callback.onAnimationEnd()
        }
      })
      playTogether(translationXBack, translationXFront)
    }
    // The set is started here, so callers get back an animator that is already running.
    animator.start()

    return animator
  }
}
