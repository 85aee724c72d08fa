// Stand-in for Anko's ankoView (Anko is not served): makes a view in UI { } and hands it to it.
package org.jetbrains.anko.custom

import android.content.Context
import android.view.View
import android.view.ViewManager
import org.jetbrains.anko.AnkoContext

inline fun <T : View> ViewManager.ankoView(factory: (ctx: Context) -> T, theme: Int, init: T.() -> Unit): T {
  val view = factory((this as AnkoContext<*>).ctx)
  view.init()
  addView(view, view.layoutParams)
  return view
}
