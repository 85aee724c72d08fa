package nl.galdelor.viewnavigation.animations

import android.view.animation.Interpolator

/**
 * Easing curves, each mapping the elapsed fraction of an animation to its progress.
 */
enum class Ease(val curve: (Float) -> Float) {
  CUBIC_OUT({ t -> 1f - (1f - t) * (1f - t) * (1f - t) })
}

class EasingInterpolator(private val ease: Ease) : Interpolator {
  override fun getInterpolation(input: Float) = ease.curve(input)
}
