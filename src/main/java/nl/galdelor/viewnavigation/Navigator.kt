package nl.galdelor.viewnavigation

import android.app.Activity
import nl.galdelor.viewnavigation.transitions.Transition

/**
 * Keeps the back stack of screens for one activity and shows its top screen in the container.
 * Screens below the top keep their views; a screen given in a new stack is created only once it
 * comes on top.
 */
class Navigator private constructor(val activity: Activity, private val container: ScreenContainer) {

  private val stack = mutableListOf<Screen<*>>()
  private var transition: Transition? = null

  /** From the root to the screen on top. */
  val backStack: List<Screen<*>> get() = stack.toList()

  class Builder internal constructor(private val activity: Activity, private val container: ScreenContainer, private val root: Screen<*>) {
    fun build() = Navigator(activity, container).apply { show(listOf(root), Direction.FORWARD) }
  }

  companion object {
    fun with(activity: Activity, container: ScreenContainer, root: Screen<*>) = Builder(activity, container, root)
  }

  fun currentScreen(): Screen<*>? = stack.lastOrNull()

  fun atRoot() = stack.size <= 1

  /** The transition animates the next navigation only. */
  fun overrideTransition(transition: Transition): Navigator {
    this.transition = transition
    return this
  }

  fun navigateTo(screen: Screen<*>, direction: Direction = Direction.FORWARD) = show(stack + screen, direction)

  /** Returns false at the root, where there is nothing to go back to. */
  fun goBack(): Boolean {
    if (atRoot()) return false
    show(stack.dropLast(1), Direction.BACKWARD)
    return true
  }

  fun replaceCurrentScreen(screen: Screen<*>, direction: Direction = Direction.FORWARD) = show(stack.dropLast(1) + screen, direction)

  fun navigateToNewRoot(screen: Screen<*>, direction: Direction = Direction.FORWARD) = show(listOf(screen), direction)

  fun navigateToNewRoots(screens: List<Screen<*>>, direction: Direction = Direction.FORWARD) = show(screens, direction)

  private fun show(screens: List<Screen<*>>, direction: Direction) {
    val leaving = stack.lastOrNull()
    val removed = stack.filter { it !in screens }
    stack.clear()
    stack.addAll(screens)
    val top = stack.last()
    val transition = transition.also { transition = null }
    if (top === leaving) return

    if (top.isCreated) container.addView(top.view) else top.create(this, container)
    leaving?.stop()

    val finish = {
      leaving?.let { container.removeView(it.view) }
      removed.filter { it.isCreated }.forEach { it.destroy() }
    }
    if (leaving != null && transition != null) {
      transition.animate(leaving.view, top.view, direction, object : Transition.Callback {
        override fun onAnimationEnd() = finish()
      })
    } else {
      finish()
    }
    top.start()
  }
}
