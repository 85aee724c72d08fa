// Stand-in for the parts of Anko's layout DSL the app calls (Anko is not served): UI, ankoView,
// matchParent, dip and the TextView / margin properties.
package org.jetbrains.anko

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.TextView

const val matchParent = ViewGroup.LayoutParams.MATCH_PARENT

/** Holds the one view made inside UI { }. */
class AnkoContext<T : Context>(val ctx: T) : ViewManager {
  lateinit var view: View
    private set

  override fun addView(view: View, params: ViewGroup.LayoutParams?) {
    this.view = view
    if (params != null) view.layoutParams = params
  }

  override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams) {
    view.layoutParams = params
  }

  override fun removeView(view: View) {}
}

fun <T : Context> T.UI(init: AnkoContext<T>.() -> Unit) = AnkoContext(this).apply(init)

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

var TextView.textColor: Int
  @Deprecated("write only", level = DeprecationLevel.ERROR) get() = throw UnsupportedOperationException()
  set(value) = setTextColor(value)

var TextView.linkTextColor: Int
  @Deprecated("write only", level = DeprecationLevel.ERROR) get() = throw UnsupportedOperationException()
  set(value) = setLinkTextColor(value)

var ViewGroup.MarginLayoutParams.horizontalMargin: Int
  @Deprecated("write only", level = DeprecationLevel.ERROR) get() = throw UnsupportedOperationException()
  set(value) {
    leftMargin = value
    rightMargin = value
  }
