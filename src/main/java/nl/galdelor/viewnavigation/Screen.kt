package nl.galdelor.viewnavigation

import android.content.Context
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * One page of the app. The navigator creates its view when the screen is first shown, starts it each
 * time it comes on top and destroys it once it leaves the back stack. Its lifecycle follows those
 * steps, so work tied to it (coroutines, compositions) ends with the screen.
 */
abstract class Screen<V : View> : LifecycleOwner {

  lateinit var context: Context
    private set
  lateinit var navigator: Navigator
    private set
  lateinit var view: V
    private set

  private val registry = LifecycleRegistry(this)
  override val lifecycle: Lifecycle get() = registry

  internal val isCreated get() = registry.currentState != Lifecycle.State.INITIALIZED

  abstract fun createView(): V

  /** Runs once, after the view is made and added to the container. */
  open fun viewCreated() {}

  /** Runs each time the screen comes on top. */
  open fun onStart() {}

  open fun onDestroy() {}

  internal fun create(navigator: Navigator, container: ScreenContainer) {
    this.navigator = navigator
    context = container.context
    view = createView()
    container.addView(view)
    registry.currentState = Lifecycle.State.CREATED
    viewCreated()
  }

  internal fun start() {
    registry.currentState = Lifecycle.State.RESUMED
    onStart()
  }

  internal fun stop() {
    registry.currentState = Lifecycle.State.CREATED
  }

  internal fun destroy() {
    onDestroy()
    registry.currentState = Lifecycle.State.DESTROYED
  }
}
