// Stand-in for Anko's ankoView (Anko is not served): makes a view and hands it to the manager.
package org.jetbrains.anko.custom

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.view.ContextThemeWrapper
import org.jetbrains.anko.AnkoContext

inline fun <T : View> ViewManager.ankoView(factory: (ctx: Context) -> T, theme: Int, init: T.() -> Unit): T {
  val context = when (this) {
    is AnkoContext<*> -> ctx
    is ViewGroup -> context
    else -> throw IllegalArgumentException("$this is not a view manager Anko knows")
  }
  val view = factory(if (theme != 0) ContextThemeWrapper(context, theme) else context)
  view.init()
  if (this is ViewGroup) addView(view) else addView(view, view.layoutParams)
  return view
}
